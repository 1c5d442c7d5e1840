package com.selrolix;

/**
 * Reports the local path of a downloaded building file to its callback.
 */
final class Building$2$2 implements Runnable
{
    private Building$2 parent;
    private String path;

    Building$2$2(final Building$2 parent, final String path) {
        this.parent = parent;
        this.path = path;
    }

    @Override
    public final void run() {
        this.parent.callback.onFileReceived(this.path);
    }
}
