/*
 * Subclasses the expansion downloader library's DownloaderService and adds nothing of its own.
 */
package com.eltefen.codebhak.init;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloadService extends DownloaderService {
}
