package com.selrolix;

/**
 * Reports the local path of a downloaded building file to its callback.
 */
final class BuildingFileDelivery implements Runnable
{
    private BuildingFileRequest parent;
    private String path;

    BuildingFileDelivery(final BuildingFileRequest parent, final String path) {
        this.parent = parent;
        this.path = path;
    }

    @Override
    public final void run() {
        this.parent.callback.onFileReceived(this.path);
    }
}
