/*
 * Provides the floor map zip and descriptor for a location and reports them through the helper's
 * callback. A location with no map sets both paths to null, and a saved local path is reused
 * straight away. Otherwise a web task downloads the zip into the app's external maps folder,
 * stores its path on the location, extracts it beside the zip and then calls the callback. On
 * download failures a toast is shown and the helper's progress dialog is dismissed instead of
 * calling the callback. The helper must carry its caller, location, callback and dialog before
 * getA2WFloorMap runs.
 */
package com.selrolix.localization.map;

import android.app.Activity;
import android.util.Log;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.location.UnzipUtil;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.managers.webApi.IWebApiFileTaskListener;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiFileTask;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MapHandler {

    public static final String MAP_ZIP_folder = "maps";
    public static final String MAP_ZIP_FILE_EXT = ".zip";
    public static final String MAP_DESCRIPTOR_JSON_FILENAME = "MapDescriptor.json";
    public static final String MAP_REVISION_JSON_FIELD = "MapRevision";
    public static void getA2WFloorMap(final MapHandlerHelper helper){

        DbLocation locationWithMap = helper.getLocationWithIPSFloorMap();
        // Even with no map, the callback is still called, with both paths set to null.
        if (locationWithMap == null || !locationWithMap.getIpsFloorHasMap()) {
            helper.setMapZipFilePath(null);
            helper.setMapDescriptorPath(null);
            helper.getCallBack().onMapProcessed(helper);
        } else {
            // Only a null or empty saved path starts a download, and a saved path is reused
            // without checking that the file exists.
            if ( (locationWithMap.getIpsFloorMapLocalPath() == null) ||
                    locationWithMap.getIpsFloorMapLocalPath().equals("")) {
                requestAndElaborateZipMapFile(helper);
            }else{
                helper.setMapZipFilePath(locationWithMap.getIpsFloorMapLocalPath());
                // The last four characters (".zip") are removed, so "/d/maps/12.zip" gives
                // "/d/maps/12/MapDescriptor.json".
                String pathNoExt = locationWithMap.getIpsFloorMapLocalPath().substring(0,
                        locationWithMap.getIpsFloorMapLocalPath().length()-4);
                helper.setMapDescriptorPath(pathNoExt + "/" + MAP_DESCRIPTOR_JSON_FILENAME);
                helper.getCallBack().onMapProcessed(helper);
            }
        }
    }

    private static void requestAndElaborateZipMapFile(MapHandlerHelper helper) {
        BaseWebApiRequest request = new BaseWebApiRequest();

        // The server id is the only request parameter, and MapZipFileTask reads it as params[0].
        Object[] params = new Object[] { helper.getLocationWithIPSFloorMap().getServerOId() };
        MapZipFileTaskListener listener = new MapZipFileTaskListener(helper.getCaller(), helper);
        String title = helper.getCaller().getResources().getString(R.string.wait);
        String message = helper.getCaller().getResources().getString(R.string.loading);
        MapZipFileTask task = new MapZipFileTask(helper.getCaller(), listener, title, message, params);
        task.execute(request);
    }

    private static class MapZipFileTaskListener implements IWebApiFileTaskListener<ResponseBody> {

        Activity activity;
        MapHandlerHelper helper;

        public MapZipFileTaskListener(Activity caller, MapHandlerHelper helper) {
            this.activity = caller;
            this.helper = helper;
        }

        @Override
        public void onResult(ResponseBody body) {
            try {
                // A null body or a declared length of zero goes to the empty-response branch. An
                // unknown length of -1 still tries the download.
                if (body != null && body.contentLength() != 0) {
                    // The file is named after the location's local id, for example
                    // <externalFilesDir>/maps/12.zip.
                    String filepath = activity.getExternalFilesDir(null) + File.separator + MAP_ZIP_folder + File.separator +
                            helper.getLocationWithIPSFloorMap().getId() + MAP_ZIP_FILE_EXT;
                    helper.setMapZipFilePath(filepath);
                    // The path is saved on the location before the bytes are written. Only an
                    // IOException in the copy clears it again, so later failures leave it in
                    // place.
                    helper.getLocationWithIPSFloorMap().setIpsFloorMapLocalPath(filepath);
                    ((DbLocationDao)DbLocationEx.getInstance().getDao()).save(helper.getLocationWithIPSFloorMap());
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        int read;
                        inputStream = body.byteStream();
                        File dir = new File(activity.getExternalFilesDir(null) + File.separator + MAP_ZIP_folder);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        fileOutputStream = new FileOutputStream(filepath);
                        // Copies one byte per read until the stream returns -1.
                        while ((read = inputStream.read()) != -1) {
                            fileOutputStream.write(read);
                        }
                    } catch (IOException e) {
                        Log.e("A2W", e.getMessage(), e);
                        ViewLib.showLongToast(activity.getResources().getString(R.string.error_loading_map));
                        // On an I/O error the stored path is cleared and the progress dialog is
                        // dismissed after the toast, without calling onMapProcessed.
                        helper.getLocationWithIPSFloorMap().setIpsFloorMapLocalPath(null);
                        ((DbLocationDao)DbLocationEx.getInstance().getDao()).save(helper.getLocationWithIPSFloorMap());
                        helper.getCallbackPD().dismiss();
                        return;
                    } finally {
                        // An IOException from close reaches the outer catch, which shows the error
                        // toast.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                    // Runs after both streams are closed, so the whole zip is on disk. Extraction
                    // errors are handled inside unzipResFile, so the callback below still runs.
                    unzipResFile(filepath);
                    String unzippedPath = (new File(filepath.substring(0, filepath.length() - 4) + File.separator)).getAbsolutePath() +
                            File.separator + MAP_DESCRIPTOR_JSON_FILENAME;
                    helper.setMapDescriptorPath(unzippedPath);
                    helper.getCallBack().onMapProcessed(helper);
                    return;
                }
                Log.e("A2W", "Empty Response content");
                ViewLib.showLongToast(activity.getResources().getString(R.string.error_loading_map));
                helper.getCallbackPD().dismiss();
            } catch (Exception e2) {
                Log.e("A2W", e2.getMessage(), e2);
                ViewLib.showLongToast(activity.getResources().getString(R.string.error_loading_map));
                helper.getCallbackPD().dismiss();
            }
        }
    }

    private static class MapZipFileTask extends WebApiFileTask<BaseWebApiRequest, ResponseBody> {

        public MapZipFileTask(BaseActivity caller, IWebApiFileTaskListener listener, String title, String message, Object[] param) {
            super(caller, listener, ResponseBody.class, null, title, message, param);
        }

        @Override
        public Call<ResponseBody> makeWebAPIFileCall(WebApiService service, BaseWebApiRequest request, Object[] params) {
            // params[0] is parsed from its string form, so any value whose text is a number works.
            return service.DownloadLocationMap(request.getAuthInfo(), new Long(params[0].toString()));
        }

        @Override
        protected void onResult(ResponseBody res) {
            super.onResult(res);
        }

    }

    /**
     * Called when a map is found, reused or downloaded, and when there is no map, but never on a
     * download failure.
     */
    public interface MapProcessCallBack{
       public void onMapProcessed(MapHandlerHelper helper);
    }

    private static void unzipResFile(String fileToUnzip) {
        File tempFile = new File( fileToUnzip);
        // The absolute path is cut using the length of the given path, which matches only when the
        // given path is already absolute, as the path built in onResult is.
        String rootPath = tempFile.getAbsolutePath().substring(0, fileToUnzip.length()- 4) + "/";
        try {
            ZipFile zipFile = new ZipFile(tempFile);
            try {
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    unzipEntry(zipFile, (ZipEntry) entries.nextElement(), rootPath);
                }
            } finally {
                zipFile.close();
            }

            // After every entry is extracted, the same archive and root folder are also passed to
            // UnzipUtil.
            UnzipUtil unzipUtil = new UnzipUtil(fileToUnzip, rootPath);
            unzipUtil.unzip();
        } catch (Exception e) {
            Log.e("A2W", " - " + e.getMessage());
            ViewLib.showLongToast("A2W, - " + e.getMessage() );
        }
    }

    private static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {
        if (entry.isDirectory()) {
            createDir( new File(outputDir, entry.getName()));
            return;
        }
        File outputFile = new File( outputDir, entry.getName());

        // Rejects any entry whose resolved path falls outside the output folder, for example
        // "../x". The exception ends the loop and reaches unzipResFile's catch.
        if (!outputFile.getCanonicalPath().startsWith(outputDir)){
            throw new SecurityException("ZipPathTraversal");
        }
        // Needed for entries listed before their folder or with no folder entry of their own.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }
        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream( outputFile));
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * An existing folder is left alone, and a failed mkdirs throws instead of returning false.
     */
    private static void createDir( File dir) {
        if(dir.exists()) {
            return;
        }
        if( !dir.mkdirs()){
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Reads the descriptor file into a single string
     * @param filePath : the descriptor file path
     * @return the file content, or an empty string on error
     */
    public static String readJsonFileDescriptor(String filePath){

        String data = "";
        try{
            BufferedReader br= new BufferedReader(new FileReader(filePath));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while(line != null){
                    // Line breaks are dropped, so the lines are joined with no separator.
                    sb.append(line);
                    line = br.readLine();
                }
                data = sb.toString();
            } finally {
                br.close();
            }
        }
        catch(Exception e){
            Log.e("A2W", e.getMessage(), e);
        }

        return data;
    }

    protected static class WebApiHasNewMapResponseTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Boolean>> {

        public WebApiHasNewMapResponseTask(BaseActivity caller, IWebApiTaskListener<SearchResponseInstance<Boolean>> listener, String title, String message, Object[] param){

            super(caller, listener, SearchResponseInstance.class, null, title, message, param);
        }

        @Override
        public Call<SearchResponseInstance<Boolean>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] params) {
            // Both parameters are cast directly, so params must hold a Long and then a String, or
            // a ClassCastException is thrown.
            return service.HasNewMap(request.getAuthInfo(), (Long)(params[0]), (String)(params[1]));
        }
    }

}
