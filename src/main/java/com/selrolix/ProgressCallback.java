package com.selrolix;

public interface ProgressCallback extends Downloader.DownloadProgressCallback {

    /**
     * The <code>onCompleted</code> method is triggered when the operation has completed.
     */
    public void onCompleted();

    /**
     * Reports the progress of the operation.
     * @param percentage The progress of the operation.
     */
    public void onProgress(int percentage);

    /**
     * Triggered when the operation fails. The error carries a code and a message.
     */
    public void onError(SelroLixError error);
}
