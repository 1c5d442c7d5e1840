package com.selrolix;

/**
 * Passes the download progress of a building file to its callback.
 */
final class BuildingFileProgress implements Downloader.DownloadProgressCallback
{
    private BuildingFileRequest parent;

    BuildingFileProgress(final BuildingFileRequest parent) {
        this.parent = parent;
    }

    @Override
    public final void onProgress(final int progress) {
        this.parent.callback.onProgress(progress);
    }
}
