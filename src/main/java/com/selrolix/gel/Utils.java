/*
 * Static helpers for permission results, hex encoding, zip extraction, the last known location and
 * whole-file text reads and writes; the read and write helpers print and swallow IOException,
 * while extract throws it to the caller.
 */
package com.selrolix.gel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    public static boolean allGranted(int[] grantResults) {
        // Empty results count as not granted; otherwise every entry must equal PERMISSION_GRANTED.
        if (grantResults.length == 0)
            return false;
        for (int grantResult: grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static String byteArrayToHex(byte[] bytes) {
        // Two upper-case hex digits per byte, with negative bytes printed as their unsigned value;
        // e.g. {-1, 10} gives "FF0A".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b: bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    // extracts the first entry whose name ends with fileName into dirName, keeping only its base name
    public static void extract(String zipFileName, String fileName, String dirName)
            throws IOException {
        int size;
        byte[] buffer = new byte[1024];
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
        ZipEntry entry = in.getNextEntry();
        while (entry != null) {
            String currentFileName = entry.getName();
            if (currentFileName.endsWith(fileName)) {
                // Only the part after the last separator is kept, so an entry a/b/c.txt is written
                // into dirName as c.txt; a name with no separator gives offset -1 and keeps the
                // whole name.
                int offset = currentFileName.lastIndexOf(File.separator);
                currentFileName = dirName + File.separator + currentFileName.substring(offset + 1);
                File newFile = new File(currentFileName);
                FileOutputStream out = new FileOutputStream(newFile);
                while ((size = in.read(buffer)) > 0) {
                    out.write(buffer, 0, size);
                }
                out.close();
                // Stops after the first match; if no entry matches, nothing is written.
                break;
            }
            entry = in.getNextEntry();
        }
        in.closeEntry();
        in.close();
    }

    public static Location getLastLocation(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Tries the network, passive and GPS providers in that order, taking the first non-null
        // fix; a SecurityException from a missing permission leaves null.
        try {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public static String readWholeFile(File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            // available() sets the buffer size and one read fills it; the bytes are decoded as
            // UTF-8, and null is returned on any IOException.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeWholeFile(File file, String content) {
        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(content.getBytes(StandardCharsets.UTF_8));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
