package com.selrolix;

/**
 * Passes the download progress of a building file to its callback.
 */
final class Building$2$1 implements Downloader.DownloadProgressCallback
{
    private Building$2 parent;

    Building$2$1(final Building$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onProgress(final int progress) {
        this.parent.callback.onProgress(progress);
    }
}
