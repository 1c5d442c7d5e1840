/*
 * Shows a dialog with a thumbnail of a picture file on the device and an optional multi-line
 * description, then uploads that file to the web API when the user confirms. The caller must call
 * setAddingPictureUri, and setShowDescription if needed, before the view is built, because
 * configureView and every button handler read those fields. The confirm handler passes a multipart
 * body to PictureUploadTask, whose call reads the content URI and the path back out of its
 * parameter array. PictureUploadListener then reports the server's answer to the activity. Cancel
 * deletes the picture file, and the neutral button opens PhotoHighlightsActivity on the same path.
 */
package com.selrolix.common.forms.attachment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseTextDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.webApi.IWebApiFileTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiFileTask;
import com.selrolix.itouchbase.webapi.WebApiService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class AddPictureDialog extends BaseTextDialog {

    /**
     * Defaults to true; when false, configureView hides both the label and the text field and
     * turns the keyboard off.
     */
    boolean showDescription = true;
    /**
     * A plain file-system path, not a content URI; each handler wraps it in a File, and onClick
     * turns it into a FileProvider URI.
     */
    String addingPictureUri;

    public AddPictureDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setLayoutByName("dialog_add_picture");
        setTitleById(R.string.addPictureDialogTitle);
        setLabelById(R.string.addPictureDialogLabel);
        setShowKeyboard(true);
        setImeOptions(EditorInfo.IME_ACTION_GO);
    }

    public void setAddingPictureUri(String addingPictureUri) {
        this.addingPictureUri = addingPictureUri;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();
        //neutral button opens the highlight editor on the picture
        builder.setNeutralButton(getString(R.string.dialog_highlight_button_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent photoHlightsActivity = new Intent(App.getInstance(), PhotoHighlightsActivity.class);
                photoHlightsActivity.putExtra(PhotoHighlightsActivity.PHOTO_PATH, addingPictureUri);
                getActivity().startActivityForResult(photoHlightsActivity, PhotoHighlightsActivity.HIGHLIGH);
            }
        });

        return builder;
    }

    @Override
    protected void configureView(View view) {
        super.configureView(view);
        TextView label = view.findViewById(R.id.dialog_text_label);
        final EditText text =  view.findViewById(R.id.dialog_text_edittext);
        label.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        text.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        // Overrides the keyboard flag set in the constructor so the keyboard does not open when
        // there is no text field to type into.
        setShowKeyboard(showDescription);
        //---------------------------show thumb-----------------------------------
        ImageView pictureThumbnail = view.findViewById(R.id.photoThumbnail);
        Bitmap bmThumb = ViewLib.getThumbnailBitmap(addingPictureUri, 400);
        pictureThumbnail.setImageBitmap(bmThumb);
    }

    @Override
    protected void configureEditText(EditText editText) {
        // Plain text input with single-line turned off lets the description span several lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(false);
    }

    @Override
    protected void onClick(BaseActivity activity, String text, View view) {
        //call web service to upload picture
        File file = new File(addingPictureUri);
        // The authority is looked up by resource name at run time; it must match the app's
        // declared FileProvider, or getUriForFile throws.
        String FILE_PROVIDER_ROOT = ResourcesLib.findStringByName(activity, "file_provider_root");
        Uri source = FileProvider.getUriForFile(activity, FILE_PROVIDER_ROOT, file);

        PictureUploadListener pictureUploadListener = new PictureUploadListener(activity, text, addingPictureUri);
        // The parameter array holds the content URI at index 0 and the raw path at index 1;
        // makeWebAPIFileCall casts them back by those indexes, so the order must stay the same.
        PictureUploadTask pictureUploadTask = new PictureUploadTask(
                activity,
                pictureUploadListener, getString(R.string.wait), getString(R.string.loading),
                new Object[]{source, addingPictureUri});
        // create RequestBody instance from file
        String mime = activity.getContentResolver().getType(source);
        
        // The MIME type comes from the content resolver for the FileProvider URI, so it follows
        // the file extension; for example, a ".jpg" photo gives "image/jpeg".
        RequestBody requestFile = RequestBody.create(MediaType.parse(mime), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        // The form field is named "picture" and carries the file's own name, so the server
        // receives the original file name along with the bytes.
        pictureUploadTask.execute(body);
    }

    @Override
    protected void onClickCancel(BaseActivity activity, View view) {
        super.onClickCancel(activity, view);
        //delete the temp file added by the camera
        File file = new File(addingPictureUri);
        // The file is removed only if it still exists, so cancelling after it is already gone does
        // nothing more.
        if (file.exists())
            file.delete();
    }

    private static class PictureUploadTask extends WebApiFileTask<MultipartBody.Part, ResponseBody> {

        public PictureUploadTask(BaseActivity activity, IWebApiFileTaskListener taskListener, String title, String message, Object[] listenerParam) {
            super(activity, taskListener,ResponseBody.class, null, title, message, listenerParam);
        }

        @Override
        public Call<ResponseBody> makeWebAPIFileCall(WebApiService service, MultipartBody.Part part, Object[] listenerParam) {
            // Reads back the two values onClick packed: the content URI, which is sent as its
            // string form, and the device path.
            Uri source = (Uri)listenerParam[0];
            String picturePath = (String)listenerParam[1];
            return service.UploadFile(part, source.toString(), picturePath);
        }
    }
    
    private static class PictureUploadListener implements IWebApiFileTaskListener<ResponseBody> {

        String description;
        String addingPictureUri;
        /**
         * Each listener reports to the activity that started its own upload.
         */
        BaseActivity activity;

        public PictureUploadListener(BaseActivity act, String descr, String addingPictureUri) {
            description = descr;
            activity = act;
            this.addingPictureUri = addingPictureUri;
        }

        @Override
        public void onResult(ResponseBody response) {
            try {
                // An empty body counts as a failed upload, and the local picture file is kept.
                if (response.contentLength() == 0){
                    ViewLib.showLongToast(activity.getResources().getString(R.string.add_attachment_error));
                    return;
                }
                String resMime = response.contentType().subtype();
                // A body with subtype "a4w" is shown to the user as text and the local file is
                // kept; any other type is taken as success.
                if(resMime.equals("a4w")){
                    String str = response.string();
                    ViewLib.showLongToast(str);
                }else {
                    // On success the local copy is deleted, and the body text is used as the id
                    // passed to saveAddedPicture together with the description typed in the
                    // dialog.
                    File file = new File(addingPictureUri);
                    if (file.exists())
                        file.delete();

                    String moduleId = response.string();
                    activity.saveAddedPicture(moduleId, description);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewLib.showLongToast(activity.getResources().getString(R.string.add_attachment_error));
            }
        }
    }
}
