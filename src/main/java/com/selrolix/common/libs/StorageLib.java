package com.selrolix.common.libs;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

public final class StorageLib {

    private StorageLib() {

    }

    /**
     * File <app external files dir of the given type>/folder/fileName; the folder is created when
     * missing. Throws FileNotFoundException when external storage is not available.
     */
    public static File getExternalStorageFile(Context context, String type, String folder, String fileName)
            throws FileNotFoundException {
        File root = context.getExternalFilesDir(type);
        if (root == null) {
            throw new FileNotFoundException("External storage not available");
        }
        File dir = folder == null ? root : new File(root, folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getAbsolutePath());
        }
        return new File(dir, fileName);
    }
}
