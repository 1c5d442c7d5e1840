package com.selrolix;

/**
 * Receives a file downloaded by the SDK: its local path, the download progress or the error.
 */
public interface FileCallback {
    public void onFileReceived(String path);

    public void onProgress(int percentage);

    public void onError(SelroLixError error);
}
