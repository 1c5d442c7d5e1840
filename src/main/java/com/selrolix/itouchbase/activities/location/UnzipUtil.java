package com.selrolix.itouchbase.activities.location;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * It allows to unzip one .zip file
 */
public class UnzipUtil {
    private String location;
    private String zipFile;

    /**
     * The utility constructor
     *
     * @param zipFile  the zip file to unzip
     * @param location the root location path
     */
    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;

        dirChecker("");
    }

    /**
     * Unzip the files
     */
    public void unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            String basePath = new File(location).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if (ze.isDirectory()) {
                    // skip entries that would be created outside the target location
                    if (!new File(location + ze.getName()).getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }
                    dirChecker(ze.getName());
                } else {
                    // skip entries that would be written outside the target location
                    if (!new File(location + ze.getName()).getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }
                    try (FileOutputStream fout = new FileOutputStream(location + ze.getName())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    }

                    zin.closeEntry();
                }

            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }

    }

    private void dirChecker(String dir) {
        File f = new File(location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
