/*
 * Lists the attachments of an asset or ticket in a ListView and opens the one the user taps. An
 * attachment whose reference parses as a number lives on the server. The first tap downloads it
 * through AttachmentDownloadTask into the app's external downloads folder, under the name
 * getAttachmentCacheFile builds, and later taps find that file and open it directly. Any other
 * reference is treated as a local file path and opened as it is. Opening goes through
 * handleDownloadedAttachment, which maps the FileType to a MIME type with getContentType and
 * launches a viewer, or copies the file name to the clipboard for unknown types.
 */
package com.selrolix.common.forms.attachment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StorageLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.webApi.IWebApiFileTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiFileTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AttachmentLib {

    /**
     * Row layout that showAttachments looks up by name at run time.
     */
    private static final String ATTACHMENT_LIST_ROW_LAYOUT = "attachment_list_row";
    public static final String ATTACHMENT_PREFIX = "attachment-";
    private static final String CONTENT_TYPE_VIDEO_MP4 = "video/mp4";
    private static final String CONTENT_TYPE_APPLICATION_PDF = "application/pdf";
    private static final String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";

    /**
     * Builds the name from the reference, then "-" plus the file name if set, then the extension
     * appended as is. For example, reference "42", file name "report" and extension ".pdf" give
     * "42-report.pdf"; with neither set the name is just "42". A missing file at this path is what
     * makes a tap start a download.
     */
    public static File getAttachmentCacheFile(JSDbAttachment attachment, Activity activity) throws FileNotFoundException {
        String fileName = attachment.getAttachmentReference();
        if(attachment.getFileName() != null)
            fileName = fileName + "-" + attachment.getFileName();
        if(attachment.getExtension() != null)
            fileName = fileName + attachment.getExtension();
        return StorageLib.getExternalStorageFile(activity, null,
        		activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getName(), fileName);
    }

    /**
     * The list view is found by its resource name, and each row is filled by
     * AttachmentRowViewUpdater through DetailRowArrayAdapter. contentData must be the Asset or
     * Ticket that matches dataType, because the click handler casts it by that type.
     */
    public static void showAttachments(final BaseActivity activity, List<JSDbAttachment> attachments, String attachmentListViewName, final Enums.DataType dataType, final Object contentData) {
        ListView attachmentList = (ListView) ResourcesLib.findViewByName(activity, attachmentListViewName);
        int attachmentListRowLayoutId = ResourcesLib.findLayoutIdByName(activity, ATTACHMENT_LIST_ROW_LAYOUT);
        AttachmentRowViewUpdater updater = new AttachmentRowViewUpdater();
        attachmentList.setAdapter(new DetailRowArrayAdapter(attachmentList.getContext(), 0, 0, attachments, attachmentListRowLayoutId, updater));
        //add on click listener
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSDbAttachment clickedAttachment = (JSDbAttachment) parent.getItemAtPosition(position);
                long contentDataServerOid;
                // Only Asset and Ticket owners are handled; for any other data type a tap does
                // nothing.
                switch (dataType){
                    case Asset:
                        contentDataServerOid = ((Asset)contentData).getServerOId();
                        break;
                    case Ticket:
                        contentDataServerOid = ((Ticket)contentData).getServerOId();
                        break;
                    default:
                        return;
                }

                //check if the click comes from an attachment on the server, if yes download it
                //if the value is not parsable to Long it means that it is a description of a file added from user
                Long attachmentId = null;
                // Any parse failure, including a null reference, leaves attachmentId null and
                // routes the tap to the local-file branch.
                try{
                    attachmentId = Long.parseLong(clickedAttachment.getAttachmentReference());
                }catch (Exception ignored){ }

                if (attachmentId != null){
                    File file;
                    try {
                        file = AttachmentLib.getAttachmentCacheFile(clickedAttachment, activity);
                    } catch (FileNotFoundException e) {
                        // If the cache file cannot be resolved, the tap is dropped without any
                        // message.
                        return;
                    }
                    // A cached copy is opened without contacting the server; only a missing file
                    // starts a download.
                    if (!file.exists()) {
                        //call web api
                        BaseWebApiRequest request = new BaseWebApiRequest();
                        // The order matters: reference, the owner's server oid, then the data type
                        // name. makeWebAPIFileCall reads them back by index and converts them with
                        // new Long and Enums.DataType.valueOf.
                        Object[] listenerParams = {clickedAttachment.getAttachmentReference(),
                                contentDataServerOid, dataType.toString()};
                        AttachmentDownloadListener taskListener = new AttachmentDownloadListener(activity,clickedAttachment);
                        AttachmentDownloadTask downloadTask = new AttachmentDownloadTask(
                                activity, taskListener, parent.getResources().getString(R.string.wait),
                                parent.getResources().getString(R.string.loading), listenerParams);
                        // The request object only supplies auth info to the call; the attachment
                        // itself is identified by the listener parameters.
                        downloadTask.execute(request);
                    } else {
                        AttachmentLib.handleDownloadedAttachment(file, clickedAttachment.getType(), activity);
                    }
                }else {
                    //case the click comes from an attachment added from user (not on the server) but still saved on the device
                    File file = new File(clickedAttachment.getAttachmentReference());
                    // Here the reference is the file's path on the device, so it is opened
                    // directly with no cache lookup.
                    handleDownloadedAttachment(file, clickedAttachment.getType(), activity);
                }

            }
        });
    }

    /**
     * Supplies row values under the keys description and type. The type value is a drawable name,
     * for example "ic_type_3" for FileType Documentation (3).
     */
    static class AttachmentRowViewUpdater extends RowViewUpdaterSupport<JSDbAttachment> {

        private static final String LIST_ROW_PREFIX = "attachment_";
        private static final String DESCRIPTION = "description";
        private static final String TYPE = "type";
        private static final String IC_TYPE_PREFIX = "ic_type_";

        AttachmentRowViewUpdater() {
            super(LIST_ROW_PREFIX);
        }

        @Override
        protected Map<String, Object> getValues(JSDbAttachment obj) {
            Map<String, Object> values = new HashMap<>();
            values.put(DESCRIPTION, obj.getDescription());
            String drawableName = IC_TYPE_PREFIX + obj.getType().getValue();
            values.put(TYPE, drawableName);
            return values;
        }
    }

    /**
     * fileType must not be null, since switching on a null enum throws NullPointerException.
     */
    public static void handleDownloadedAttachment(File downloadedFile, FileType fileType, Activity activity) {

        switch (fileType) {
            case Unknown:
                // Unknown types have no viewer MIME type, so instead of launching anything the
                // file name is put on the clipboard and shown in a toast.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", downloadedFile.getName());
                clipboard.setPrimaryClip(clip);
                String toast = activity.getResources().getString(R.string.name_file_to_clipboard) + ": " + downloadedFile.getName();
                ViewLib.showLongToast(toast);
                break;
            default: {
                Intent fileViewer = new Intent(Intent.ACTION_VIEW);
                String FILE_PROVIDER_ROOT = ResourcesLib.findStringByName(activity,
                        "file_provider_root");
                // The file must lie under a path configured for this FileProvider authority, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(activity, FILE_PROVIDER_ROOT, downloadedFile);
                // The FileType's integer value is mapped through TYPES; a value with no entry
                // gives a null MIME type.
                String mime = getContentType(fileType.getValue());
                fileViewer.setDataAndType(photoURI, mime);
                // The read grant lets the receiving viewer open the content URI, which it could
                // not reach by file path.
                fileViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Querying first means startActivity runs only when some app handles this intent;
                // otherwise the user gets a toast instead of an ActivityNotFoundException.
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(fileViewer, 0);
                if (resolveInfoList.size() > 0)
                    activity.startActivity(fileViewer);
                else {
                    toast = activity.getResources().getString(R.string.viewer_attachment_error);
                    ViewLib.showLongToast(toast);
                }
            }
        }
    }

    /**
     * Takes a FileType value: Image, Video and Documentation match JPEG, MP4 and PDF.
     */
    public static String getContentType(int type) {
        // Values outside 1 to 3, including TYPES.UNKNOWN (-1), give null.
        switch (type){
            case TYPES.JPEG:
                return CONTENT_TYPE_IMAGE_JPEG;
            case TYPES.MP4:
                return CONTENT_TYPE_VIDEO_MP4;
            case TYPES.PDF:
                return CONTENT_TYPE_APPLICATION_PDF;
            default:
                return null;
        }
    }

    /**
     * Integer codes that getContentType switches on; callers pass FileType.getValue, so these must
     * equal those values.
     */
    public interface TYPES {
        int UNKNOWN = -1;
        int JPEG = 1;
        int MP4 = 2;
        int PDF = 3;
    }

    private static class AttachmentDownloadTask
            extends WebApiFileTask<BaseWebApiRequest, ResponseBody> {

        public AttachmentDownloadTask(
                BaseActivity activity, IWebApiFileTaskListener taskListener,
                String title, String message, Object[] listenerParam) {
            super(activity, taskListener, ResponseBody.class, null, title,
                    message, listenerParam);
        }

        @Override
        public Call<ResponseBody> makeWebAPIFileCall(WebApiService service, BaseWebApiRequest request, Object[] listenerParam) {
            // Rebuilds the typed arguments from the values packed by the click handler: indexes 0
            // and 1 as Long and index 2 as a DataType name. A value that does not parse throws
            // NumberFormatException or IllegalArgumentException.
            return service.DownloadFile(request.getAuthInfo(), new Long(listenerParam[0].toString()),
                    new Long(listenerParam[1].toString()), Enums.DataType.valueOf(listenerParam[2].toString()));
        }

        @Override
		protected void onResult(ResponseBody response) {
			super.onResult(response);
		}
    }

    private static class AttachmentDownloadListener implements IWebApiFileTaskListener<ResponseBody> {

        JSDbAttachment attachment;
        Activity activity ;

        public AttachmentDownloadListener(Activity activity, JSDbAttachment attachment) {
            this.attachment = attachment;
            this.activity = activity;
        }

        @Override
        public void onResult(ResponseBody response) {
            try {
				// Takes the name getAttachmentCacheFile builds, so the next click finds this file in
				// the cache.
				String fileName = getAttachmentCacheFile(attachment, activity).getName();
            	// A null or empty body counts as a failed download, and nothing is written.
            	if (response == null || response.contentLength() == 0){
                    ViewLib.showLongToast(activity.getResources().getString(R.string.download_error));
                    return;
                }
                String resMime = response.contentType().subtype();
                // A body with subtype "a4w" is a text message that is shown to the user instead of
                // being saved.
                if(resMime.equals("a4w")){
                    ViewLib.showLongToast(response.string());
                }else {
                    File downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // The name is built from fields of the attachment record, so the target is
                    // checked to stay inside the downloads folder before anything is written.
                    File targetFile = new File(downloadDir.getAbsolutePath() + File.separator + fileName);
                    if (!isInsideFolder(downloadDir, targetFile)) {
                        ViewLib.showLongToast(activity.getResources().getString(R.string.download_error));
                        return;
                    }
                    InputStream inputByteStream = null;
                    FileOutputStream outputByteStream = null;
                    try {
                        inputByteStream = response.byteStream();

                        outputByteStream = new FileOutputStream(targetFile);

                        // Copies one byte per read call until read returns -1 at the end of the
                        // stream.
                        while (true) {
                            int read = inputByteStream.read();

                            if (read == -1) {
                                break;
                            }
                            outputByteStream.write(read);
                        }

                    } catch (IOException e) {
                        // The partly written file is removed and the error is shown; the finally
                        // block still closes both streams.
                        targetFile.delete();
                        ViewLib.showLongToast(activity.getResources().getString(R.string.download_error));
                        return;
                    } finally {
                        if (inputByteStream != null) {
                        	// close can itself throw IOException; that reaches the outer catch,
                        	// which only prints the stack trace and shows no toast.
                        	inputByteStream.close();
                        }
                        if (outputByteStream != null) {
                        	outputByteStream.close();
                        }
                    } 
                    
                    // Resolves the file with the same arguments getAttachmentCacheFile uses, then
                    // opens it according to the attachment's type.
                    File file = StorageLib.getExternalStorageFile(activity, null, 
                    		activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getName(), fileName);        	
                    handleDownloadedAttachment(file, attachment.getType(), activity);
                }
            }catch (Exception e){
            	// Failures outside the copy, such as a missing content type, are only printed; the
            	// user sees no message.
            	e.printStackTrace();
            }
        }

        /**
         * Compares canonical paths, so ".." parts and symbolic links are resolved first. For
         * example, folder /data/Download and name "../x" resolve to /data/x, which does not start
         * with "/data/Download/", so the result is false. The appended separator also stops a
         * sibling such as /data/Download2/x from passing the prefix test.
         */
        private static boolean isInsideFolder(File folder, File file) throws IOException {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath + File.separator);
        }
    }
}
