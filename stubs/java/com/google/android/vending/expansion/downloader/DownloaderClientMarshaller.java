/*
 * Stand-in for the Play expansion downloader library's DownloaderClientMarshaller
 * (com.google.android.vending.expansion.downloader). This is a stand-in, not the library:
 * it keeps only startDownloadServiceIfRequired. It starts the download service when expansion
 * files are still to be fetched (DownloaderService.pendingFiles) and otherwise answers
 * NO_DOWNLOAD_REQUIRED. This app downloads its dictionary itself, so it has none.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /**
     * The library also answers LVL_CHECK_REQUIRED (1); here no licence check is ever needed.
     */
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // the library reads the package's version, which names its expansion files
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (DownloaderService.pendingFiles(context).isEmpty()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
