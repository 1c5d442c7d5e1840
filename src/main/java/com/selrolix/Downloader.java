package com.selrolix;

/**
 * Types of the file downloads done by LocalizationSdk.downloadFile.
 */
final class Downloader {
    interface DownloadProgressCallback {
        void onProgress(int percentage);
    }
}
