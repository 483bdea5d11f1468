/*
 * Stand-in for the Play expansion downloader library's DownloaderService
 * (com.google.android.vending.expansion.downloader.impl). This is a stand-in, not the library:
 * there is no Play store licence check. The expansion files still to be fetched are URLs kept in
 * the "expansion_downloads" preferences under "pending" (the library keeps them in its download
 * database); the service downloads each into the app's OBB directory and drops it from the list.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The library's abstract getPublicKey, getSALT and getAlarmReceiverClassName are absent here, as
 * is its progress notification.
 */
public abstract class DownloaderService extends IntentService {

    public static final String PREFERENCES = "expansion_downloads";
    public static final String PENDING = "pending";

    public DownloaderService() {
        super("DownloaderService");
    }

    public static Set<String> pendingFiles(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(PENDING, new HashSet<String>());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        for (String url : new HashSet<>(pendingFiles(this))) {
            File target = new File(getObbDir(), Uri.parse(url).getLastPathSegment());
            try (InputStream input = new URL(url).openStream();
                 OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Log.w("DownloaderService", "Downloading " + url + " failed", e);
                continue;
            }
            Set<String> pending = new HashSet<>(pendingFiles(this));
            pending.remove(url);
            preferences.edit().putStringSet(PENDING, pending).apply();
        }
    }
}
