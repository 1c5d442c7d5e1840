/*
 * Runs after a session connect: it asks the server for one of a building's files by path, then
 * downloads it under the app's external files directory. The path is normalized, checked to stay
 * inside that directory, and its parent folders are created before downloadFile writes the data.
 * Success posts a BuildingFileDelivery with the local path; any exception posts a
 * BuildingFileError.
 */
package com.selrolix;

import java.io.File;
import java.math.BigInteger;

final class BuildingFileRequest implements ServerConnection.ResponseCallback
{
    private Building building;
    private String cmxPath;
    final FileCallback callback;
    
    BuildingFileRequest(final Building building, final String cmxPath, final FileCallback callback) {
        this.building = building;
        this.cmxPath = cmxPath;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(169);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // The building id is parsed as hex and sent as a 64-bit long, followed by the path
            // string.
            LocalizationSdk.session.outputStream.writeLong(new BigInteger(this.building.buildingId, 16).longValue());
            LocalizationSdk.session.outputStream.writeUTF(this.cmxPath);
            
            // errorCode now holds the reply code, which is the one reported if a later step fails.
            errorCode = LocalizationSdk.session.awaitResponse(169, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(errorCode);
            
            // normalize separators and strip a leading slash
            final String normalized = this.cmxPath.replace("\\", "/").replace("//", "/");
            // Example: "\\maps\\a.cmx" becomes "/maps/a.cmx", loses its leading slash, and gives
            // "maps/a.cmx" and the parts ["maps", "a.cmx"]. An empty path makes substring throw,
            // so the error is reported.
            final String relativePath = normalized.substring(0, 1).replace("/", "") + normalized.substring(1);
            final String[] parts = relativePath.split("/");
            
            final String path = LocalizationSdk.appContext.getExternalFilesDir(null).getPath() + "/";
            
            // the requested file must stay inside the external files directory
            final File baseDir = new File(path).getCanonicalFile();
            final File targetFile = new File(path + relativePath).getCanonicalFile();
            // Both paths are made canonical, so ".." segments are resolved before the prefix test.
            // A target equal to the base directory itself also fails, because of the trailing
            // separator.
            if (!targetFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
                throw new LocalizerException();
            }
            
            String dirPath = path;
            
            // create the intermediate directories
            for (int i = 0; i < parts.length - 1; ++i) {
                dirPath += parts[i] + "/";
                
                final File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
            
            final String fsPath = path + relativePath;
            
            // A result of zero or less counts as a failed download.
            if (LocalizationSdk.downloadFile(fsPath, 8, 0, true, new BuildingFileProgress(this)) <= 0) {
                throw new LocalizerException();
            }
            
            LocalizationSdk.runOnMainThread(new BuildingFileDelivery(this, fsPath));
        }
        catch (Exception ex) {
            // Whether the failure is in connecting, the reply, the path check or the download, it
            // ends here with the last code assigned.
            LocalizationSdk.runOnMainThread(new BuildingFileError(this, errorCode));
        }
    }
}
