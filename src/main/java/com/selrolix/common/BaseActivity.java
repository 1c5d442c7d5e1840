/*
 * Shared base for the app's screens, layered on the AppCompat lifecycle. It routes NFC tags
 * delivered by foreground dispatch to an open search or write progress dialog or to the onTagRead
 * hook. It captures a camera photo into a file, rotates and downsamples it, and hands it to an
 * add-picture dialog. It also runs a spare-part picker round trip, a multi-select contextual
 * action bar for list views, and a one-shot location fix posted to the web API. Lifecycle flags
 * tie these together: after onPause, dialog requests wait until onResumeFragments, and onResume
 * dismisses GPS or waiting dialogs whose work finished while the screen was away. In onStop, when
 * another package's task is on top and no exit was requested, a logged-in user gets an ongoing
 * notification that reopens the session recovery screen.
 */
package com.selrolix.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.common.dialogs.GPSProgressDialog;
import com.selrolix.common.dialogs.GoToLocationSettingDialog;
import com.selrolix.common.dialogs.SimpleBaseAlertDialog;
import com.selrolix.common.forms.attachment.AddPictureDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.NfcHandler;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.common.nfc.write.IWriteTagListener;
import com.selrolix.common.nfc.write.WriteTagProgressDialog;
import com.selrolix.common.widgets.ContextualActionBarMenuItem;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.exit.ExitActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionActivity;
import com.selrolix.itouchbase.activities.sparepart.used.ISparePartReferenceHolder;
import com.selrolix.itouchbase.activities.sparepart.used.UsedSparePartActivity;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.SessionExpiredService;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.youtouch.YouTouchNfcSearchTagHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * Subclasses must implement updateUI. The activity itself is the location listener, so startGps
 * feeds onLocationChanged here, and onDestroy removes the registration.
 */
public abstract class BaseActivity extends AppCompatActivity implements LocationListener {

    /**
     * Web API task that posts a SavePositionRequest through client.SavePosition and expects a
     * boolean search response. The title and message are handed to the base task with the response
     * class.
     */
    protected static class BaseWebApiRequestBaseWebApiResponseWebApiTask extends
            WebApiTask<SavePositionRequest, SearchResponseInstance<Boolean>> {

        public BaseWebApiRequestBaseWebApiResponseWebApiTask(BaseActivity baseActivity,
                                                             IWebApiTaskListener<SearchResponseInstance<Boolean>> listener,
                                                             String title, String message, Object[] openedEntities) {
            super(baseActivity, listener, SearchResponseInstance.class, null, title, message, openedEntities);
        }

        @Override
        public Call<SearchResponseInstance<Boolean>> makeWebAPICall(WebApiService client, SavePositionRequest request,
                                                                    Object[] openedEntities) {
            return client.SavePosition(request);
        }
    }

    /**
     * Notification ids passed to NotificationManager. onAppExit posts id 1, and onStart cancels
     * ids 1 and 2, so bringing any screen of the app to the front clears both session notices.
     */
    public static final int NOTIFICATION_SESSION_SAVED = 1;
    public static final int NOTIFICATION_SESSION_EXPIRED = 2;
    public static final int NOTIFICATION_TICKET_ASSIGNED = 10;

    /**
     * Request code for the camera intent. onActivityResult matches it to rewrite the captured file
     * and then open the add-picture dialog.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * These are resource names, not text: ResourcesLib resolves them by name at runtime, so they
     * must match the names of the string and drawable resources.
     */
    private static final String NOTIFICATION_SESSION_SAVED_TITLE = "notification_session_saved_title";
    private static final String NOTIFICATION_SESSION_SAVED_TEXT = "notification_session_saved_text";
    private static final String NOTIFICATION_SESSION_SAVED_TICKER = "notification_session_saved_ticker";

    private static final String NOTIFICATION_ANONYMOUS_SESSION_SAVED_TITLE = "notification_anonymous_session_saved_title";
    private static final String NOTIFICATION_ANONYMOUS_SESSION_SAVED_TEXT = "notification_anonymous_session_saved_text";
    private static final String NOTIFICATION_ANONYMOUS_SESSION_SAVED_TICKER = "notification_anonymous_session_saved_ticker";

    private static final String NOTIFICATION_SESSION_SAVED_ICON = "ic_summary_user_white";
    private static final String NOTIFICATION_ANONYMOUS_SESSION_SAVED_ICON = "ic_stat_anonymous_session_saved";

    /**
     * Placeholder replaced with the user's description in the saved-session title, text and
     * ticker. For example, with description "tech01", a title resource "Session of $U" becomes
     * "Session of tech01".
     */
    private static final String USER_TOKEN = "$U";

    /**
     * Id of the channel that createChannel creates on API 26 and later and that the saved-session
     * notification is attached to.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "a2w_channel_id";

    /**
     * Listener for the save-position task. On success it shows a long toast with the saved
     * message; otherwise it shows the response's exit-code message as an error toast. It holds the
     * activity as the toast context.
     */
    protected static class BaseWebApiSaveGPSResponseIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Boolean>> {

        BaseActivity baseActivity;

        public BaseWebApiSaveGPSResponseIWebApiTaskListener(BaseActivity baseActivity) {
            this.baseActivity = baseActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Boolean> result) {
            if (result.isSuccess()) {
                Toast.makeText(baseActivity, baseActivity.getResources().getString(R.string.gps_location_saved_message), Toast.LENGTH_LONG).show();
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

    /**
     * Intent extra key under which the previously read tag is expected. onNewIntent compares that
     * tag's uid with the tag presented for writing.
     */
    public static final String TAG_READ = "TAG_READ";

    /**
     * Fragment tag that hideGpsProgressDialog and onResume use to find the GPS progress dialog and
     * dismiss it.
     */
    public static final String GPS_PROGRESS_DIALOG_TAG = "GPS_PROGRESS";

    /**
     * Absolute path of the file the camera writes to. addPhoto sets it before launching the
     * camera, and the camera result reads it to rewrite the image and to pass the file to the
     * dialog.
     */
    protected String currentPhotoPath = "";

    /**
     * exit is set by onBackPressedTwice and makes isApplicationSentToBackground return false.
     * isStateAlreadySaved is true from onPause until onResumeFragments. pendingShowDialog records
     * a picture dialog that was requested during that window.
     */
    boolean exit = false, isStateAlreadySaved = false, pendingShowDialog = false;

    /**
     * Stays null when the device has no NFC, so every lifecycle forward checks it first.
     */
    private NfcHandler nfcHandler;

    /**
     * True from onResume until onStop. onLocationChanged dismisses the GPS dialog directly only
     * while this is true.
     */
    private boolean active;

    /**
     * Supplied by a subclass through setSparePartReferenceHolder. addSparepart reads it and the
     * request-1001 result writes it, so it must be set before either runs.
     */
    protected ISparePartReferenceHolder sparePartReferenceHolder;

    /**
     * Non-null while the matching progress dialog is attached, as set in onAttachFragment.
     * onNewIntent picks its route by which one is set. Each is cleared after a tag is handled or
     * by onHideNfcDialogs.
     */
    private WriteTagProgressDialog nfcWriteDialog;
    private SearchTagProgressDialog nfcDialog;

    /**
     * Kept so that back presses are ignored while this dialog is visible.
     */
    AddPictureDialog photoDialog;

    /**
     * Controls whether the add-picture dialog shows a description field. addPhoto stores it
     * because the dialog opens only after the camera returns.
     */
    protected boolean showDescription = true;

    /**
     * When set, the next onResume dismisses the fragment tagged "dialogWaiting" and clears the
     * flag.
     */
    private boolean cancelTaskProgress = false;

    public boolean isCancelTaskProgress() {
        return cancelTaskProgress;
    }

    public void setCancelTaskProgress(boolean cancelTaskProgress) {
        this.cancelTaskProgress = cancelTaskProgress;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    int NOTIFICATION_GCM_TEST = 3;

    int NOTIFICATION_TRACKING_GPS = 4;

    int NOTIFICATION_APPLOCK_ENABLED = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Foreground dispatch starts only on devices with NFC. getSupportActionBar returns null
        // when the theme has no action bar, so subclasses need a theme that provides one.
        if (NfcHandler.isNfcSupported(this)) {
            this.nfcHandler = new NfcHandler();
            nfcHandler.onCreate(this);
            nfcHandler.startForegroundDispatch(this);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // While the add-picture dialog is visible, back does nothing at this level.
        if (photoDialog != null && photoDialog.isVisible())
            return;
        super.onBackPressed();
    }

    /**
     * Only sets exit, so the following onStop skips the saved-session notification.
     */
    protected void onBackPressedTwice() {
        exit = true;
    }

    /**
     * Starts the exit screen in a fresh task and clears the current task, so no earlier screen
     * stays behind it. It also suppresses the animation and keeps the screen out of recents.
     */
    public static void exitApplication(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcHandler != null) {
            nfcHandler.onPause(this);
        }
        // From here until onResumeFragments, showAddPictureDialog defers instead of committing a
        // fragment transaction after the state is saved.
        isStateAlreadySaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        if (nfcHandler != null) {
            nfcHandler.onResume(this);
        }


        // A fix that arrives while the screen is paused skips the dismiss in onLocationChanged, so
        // the dismiss is done here on return.
        if (savedGpsLocation) {
            savedGpsLocation = false;
            Fragment prev = getSupportFragmentManager().findFragmentByTag(GPS_PROGRESS_DIALOG_TAG);
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
        }


        // Same pattern for the waiting dialog: the flag set while the screen was away is consumed
        // once here.
        if (cancelTaskProgress) {
            cancelTaskProgress = false;
            BaseProgressDialog waitingDialog = (BaseProgressDialog) getSupportFragmentManager().findFragmentByTag("dialogWaiting");
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
        }
    }

    /**
     * removing previously opened notifications
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Clears both session notifications whenever any screen starts, then registers this
        // activity with BaseApp's task tracking; onSaveInstanceState detaches it again.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_SESSION_SAVED);
        notificationManager.cancel(NOTIFICATION_SESSION_EXPIRED);
        BaseApp.getInstance().attachActivityToTasks(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event refreshes the login manager's last-activity time.
        LoginManager.setLastActivityTimestamp();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        Tag readTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Tags are handled only when the activity implements a tag listener. The order of priority
        // is: an open search dialog, then an open write dialog, then the onTagRead hook.
        if (readTag != null && isNfcEnabled()) {
            NdefMessage[] messages = NfcLib.getNdefMessages(intent);
            if (nfcDialog != null) {
                // The search dialog receives the tag and is then dismissed and dropped, so the
                // next tag takes another route.
                nfcDialog.onTagRead((ISearchTagListener) this, readTag, messages);
                nfcDialog.dismiss();
                nfcDialog = null;
            } else if (nfcWriteDialog != null) {
                YouTouchNfcSearchTagHandler<Tag> nfcTagSearchHandler;
                // The stored tag comes from the launching intent's TAG_READ extra, not from the
                // new intent. The write goes ahead only when the stored uid equals the new tag's
                // uid. Otherwise the write dialog stays open and the mismatch toast is shown.
                Tag tag = getIntent().getParcelableExtra(TAG_READ);
                nfcTagSearchHandler = new YouTouchNfcSearchTagHandler<Tag>();

                // Without a stored tag the uid is null, so the write is refused.
                String storedUid = tag != null ? nfcTagSearchHandler.getTagUid(tag, messages) : null;
                if (storedUid != null && storedUid.equals(nfcTagSearchHandler.getTagUid(readTag, messages))) {
                    nfcWriteDialog.onWriteTag((IWriteTagListener) this, readTag, messages);
                    nfcWriteDialog.dismiss();
                    nfcWriteDialog = null;
                } else {
                    Toast.makeText(this, getResources().getString(com.selrolix.itouchbase.R.string.write_tag_different_from_read), Toast.LENGTH_LONG).show();
                    Toast.makeText(this, getResources().getString(com.selrolix.itouchbase.R.string.write_tag_different_from_read), Toast.LENGTH_SHORT).show();
                }
            } else {
                onTagRead(readTag, messages);
            }
        }


    }

    /**
     * Returns null in three cases, each with feedback to the user. The first is when the app
     * meta-data flag read here is false (its default) and the tag reports
     * NfcLib.TECH_MIFARE_CLASSIC. The second is when the handler throws, which shows an alert with
     * the exception message. The third is when the handler finds no uid, which shows a toast.
     */
    protected String getTagUid(Tag tag, NdefMessage[] msgs) {
        YouTouchNfcSearchTagHandler<Tag> handler = new YouTouchNfcSearchTagHandler<Tag>();
        boolean spidistate = App.getInstance().getMetaData().getBoolean("tag_MifareClassicEnabledMode", false);
        if (spidistate == false && NfcLib.verifyTechs(tag, NfcLib.TECH_MIFARE_CLASSIC)) {
            ViewLib.showLongToast(getString(R.string.found_mifare_classic_tag));
            return null;
        }
        String tagID;
        try {
            tagID = handler.getTagUid(tag, msgs);
        } catch (RuntimeException ex) {
            final SimpleBaseAlertDialog d = new SimpleBaseAlertDialog();
            d.setMessage(ex.getMessage());
            d.show(getSupportFragmentManager(), "");
            return null;
        }
        if (tagID == null) {
            ViewLib.showLongToast(getString(R.string.unknown_tag));
            return null;
        }
        return tagID;
    }

    /**
     * Hook for subclasses. It is called only when no NFC dialog is attached and the activity
     * implements a tag listener.
     */
    protected void onTagRead(Tag tag, @NonNull NdefMessage[] messages) {

    }


    /**
     * Lets dialogs drop their references when they close, so later tags are not routed to a
     * dismissed dialog.
     */
    public void onHideNfcDialogs() {
        nfcDialog = null;
        nfcWriteDialog = null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments restored after recreation also pass through here, so the dialog references are
        // rebuilt along with them.
        if (fragment instanceof SearchTagProgressDialog) {
            nfcDialog = (SearchTagProgressDialog) fragment;
        }
        if (fragment instanceof WriteTagProgressDialog) {
            nfcWriteDialog = (WriteTagProgressDialog) fragment;
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Fragment transactions are allowed again here, so a picture dialog deferred while paused
        // is shown now.
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            pendingShowDialog = false;
            showAddPictureDialog();
        }
    }

    public abstract void updateUI();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nfcHandler != null) {
            nfcHandler.onSaveInstanceState(outState);
        }

        // Pairs with the attach in onStart.
        BaseApp.getInstance().detachActivityToTasks(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (nfcHandler != null) {
            nfcHandler.onRestoreInstanceState(savedInstanceState);
        }
    }

    public final boolean isNfcEnabled() {
        // Decided by type alone: an activity opts in to tag handling by implementing
        // ISearchTagListener or IWriteTagListener.
        return this instanceof ISearchTagListener || this instanceof IWriteTagListener;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // If rewriting the image fails, the error is only printed and the dialog
                        // still opens with the same path.
                        rotateAndScaleImage(currentPhotoPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showAddPictureDialog();
                }
                break;

            // Result of addSparepart: the picked references replace the holder's list.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    handleSparePartReference((ArrayList<SparePartReference>) data.getSerializableExtra("sparePartReferences"));
                }
                break;

            // The dialog is reopened here whatever the result code is.
            case 1631:
                showAddPictureDialog();
                break;
        }
    }

    public void handleSparePartReference(ArrayList<SparePartReference> result) {
        // A null holder throws NullPointerException here.
        this.sparePartReferenceHolder.setSparePartReferences(result);
    }

    public void addPhoto(boolean showDescription) {
        this.showDescription = showDescription;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only if some app can handle image capture; otherwise it returns without
        // feedback.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, com.selrolix.itouchbase.R.string.error, Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                currentPhotoPath = photoFile.getAbsolutePath();
                // The file is exposed through FileProvider under the authority named by the
                // "file_provider_root" string, so the camera app can write the full-size image
                // into it.
                Uri photoURI = FileProvider.getUriForFile(this, ResourcesLib.findStringByName(this, "file_provider_root"), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

            }
        }
    }

    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_, then the timestamp, then an underscore. createTempFile appends a
        // generated part and ".jpg", so two photos taken in the same second still get distinct
        // files in the app's external Pictures directory.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    private void showAddPictureDialog() {
        // While the state is saved, only the request is recorded; onResumeFragments replays it.
        if (isStateAlreadySaved) {
            pendingShowDialog = true;
            return;
        }
        photoDialog = new AddPictureDialog();
        photoDialog.setAddingPictureUri(currentPhotoPath);
        photoDialog.setShowDescription(showDescription);
        photoDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * Empty hook for subclasses to store a confirmed picture and its description.
     */
    public void saveAddedPicture(String path, String description) {
    }

    protected void rotateAndScaleImage(String picturePath) throws IOException {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the bounds, and its result is not kept.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, bmOptions);
        // Decode the image file downsampled by four
        bmOptions = new BitmapFactory.Options();
        // The second decode samples at one quarter per side; for example, a 4000x3000 photo
        // becomes about 1000x750. outWidth and outHeight then hold this sampled size, which
        // matches the bitmap.
        bmOptions.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
        int orientation = getCameraPhotoOrientation(picturePath.toString());
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // Rotates by the EXIF angle around the bitmap centre. The filtered result is written
            // back over the same file as JPEG at quality 100.
            matrix.postRotate(orientation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);
            OutputStream fOut = new FileOutputStream(picturePath);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } else {
            // If the file cannot be decoded, the whole activity is finished.
            finish();
        }
    }

    protected int getCameraPhotoOrientation(String path) {
        // Maps the EXIF orientation to degrees. For example, ORIENTATION_ROTATE_90 gives 90. Any
        // other value, including undefined, flipped or transposed orientations, or a failure to
        // read the file, gives 0.
        int rotate = 0;
        try {

            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public ISparePartReferenceHolder getSparePartReferenceHolder() {
        return sparePartReferenceHolder;
    }

    public void setSparePartReferenceHolder(ISparePartReferenceHolder sparePartReferenceHolder) {
        this.sparePartReferenceHolder = sparePartReferenceHolder;
    }

    public void addSparepart(Long contractOId) {
        // Sends the current references and the contract id to the picker with saving enabled. The
        // reply comes back in onActivityResult under request 1001.
        Intent intent = new Intent(App.getInstance(), UsedSparePartActivity.class);
        intent.putExtra("sparePartReferences", sparePartReferenceHolder.getSparePartReferences());
        intent.putExtra("contractOIdReferences", contractOId);
        intent.putExtra(UsedSparePartActivity.SAVE_ENABLED, true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Puts the list in modal multi-select mode. When an action is clicked, the checked items are
     * collected in position order and the handler whose name resolves to the clicked item id is
     * run. A matched handler returns true even if its action fails, which keeps the mode open.
     */
    public final <T> void setMultiChoiceModeModal(final ListView listView, final int multiChoiceModeMenuId, List<? extends ContextualActionBarMenuItem<T>> actionHandler) {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(multiChoiceModeMenuId, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                listView.clearChoices();
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                final List<T> selectedObjects = new ArrayList<T>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();

                // checked is keyed by adapter position, so every position from 0 to getCount minus
                // one is tested.
                for (int i = 0, size = listView.getCount(); i < size; i++) {
                    if (checked.get(i)) {
                        T listViewItemObj = (T) listView.getItemAtPosition(i);
                        selectedObjects.add(listViewItemObj);
                    }
                }

                final int id = item.getItemId();

                for (final ContextualActionBarMenuItem contextualActionBarMenuItem : actionHandler) {
                    if (id == ResourcesLib.findViewIdByName(BaseActivity.this, contextualActionBarMenuItem.getName())) {

                        // Only a successful action clears the checks, redraws the rows and ends
                        // the mode.
                        if (contextualActionBarMenuItem.performAction(BaseActivity.this, listView, selectedObjects)) {
                            listView.clearChoices();
                            for (int i = 0; i < listView.getChildCount(); i++)
                                listView.setItemChecked(i, false);
                            listView.invalidateViews();
                            // Posted to the list's queue, so onCloseActionMode runs after the
                            // current click handling and the invalidate have finished.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    contextualActionBarMenuItem.onCloseActionMode(BaseActivity.this, listView, selectedObjects);
                                }
                            });
                            mode.finish();
                        }

                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                ListAdapter adapter = listView.getAdapter();
                // Only ArrayAdapter rows are refreshed to show the new checked state.
                if (adapter instanceof ArrayAdapter)
                    ((ArrayAdapter) adapter).notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }
        });
    }

    /***********************************************************************************************
     * GPS
     */

    public void handleGPSPosition() {
        // The progress dialog appears only when startGps registered for updates. It is cancelable
        // and is later dismissed by onLocationChanged or onResume.
        if (startGps()) {
            final GPSProgressDialog dialog = new GPSProgressDialog();
            dialog.setCancelable(true);
            dialog.setMessage(getResources().getString(R.string.gps_read_location_dialog_message));
            dialog.show(getSupportFragmentManager(), GPS_PROGRESS_DIALOG_TAG);
        }
    }

    protected final boolean startGps() {
        // When the GPS provider is off, this calls onStartGpsDisabled and returns false without
        // registering. requestLocationUpdates throws SecurityException if location permission is
        // missing.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onStartGpsDisabled();
            return false;
        }

        //Registro il listener per GPS e rete
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // Network updates are also registered with a 1000 ms interval and 0 m distance, so the
        // first fix from either provider is used.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        return true;
    }

    /**
     * The default opens a dialog that leads to location settings; subclasses may replace it.
     */
    protected void onStartGpsDisabled() {
        new GoToLocationSettingDialog().show(getSupportFragmentManager(), "");
    }

    /**
     * Set by onLocationChanged, then read and cleared by onResume.
     */
    boolean savedGpsLocation;

    @Override
    public void onLocationChanged(Location location) {
        // The base saveGpsLocation returns true once the task starts, so the first fix is sent and
        // all updates for this listener are removed.
        savedGpsLocation = saveGpsLocation(location);
        if (savedGpsLocation) {
            if (active) {
                hideGpsProgressDialog();
            }
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Hide and dismiss the gps progress dialog message
     */
    protected void hideGpsProgressDialog() {
        // Finds the dialog by tag instead of by a held reference, so it also works for an instance
        // recreated by the fragment manager.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(GPS_PROGRESS_DIALOG_TAG);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    /**
     * Sends the gps position to the server.
     */
    protected boolean saveGpsLocation(Location location) {
        // The request carries latitude, longitude and the fix time converted from epoch
        // milliseconds. Subclasses add fields in defineSaveGPSParam before the task runs. The
        // return value means the task was started, not that the server accepted the position.
        IWebApiTaskListener<SearchResponseInstance<Boolean>> listener = new BaseWebApiSaveGPSResponseIWebApiTaskListener(this);
        String title = getString(R.string.wait);
        String message = getString(R.string.gps_send_location_dialog_message);

        SavePositionRequest spr = new SavePositionRequest();
        GpsLocation gpsLocation = new GpsLocation();
        gpsLocation.setLatitude(location.getLatitude());
        gpsLocation.setLongitude(location.getLongitude());
        gpsLocation.setTimestamp(new Date(location.getTime()));
        spr.setGpsLocation(gpsLocation);
        defineSaveGPSParam(spr);

        BaseWebApiRequestBaseWebApiResponseWebApiTask t = new BaseWebApiRequestBaseWebApiResponseWebApiTask(this, listener, title, message, null);
        t.execute(spr);
        return true;
    }

    /**
     * Eventuale implementazione relativamente al salvataggio della posizione GPS
     */
    protected void defineSaveGPSParam(SavePositionRequest spr) {

    }


    public final boolean isApplicationSentToBackground() {
        // Looks only at the top running task. The result is true only when that task's id and its
        // package both differ from this activity's and exit is not set. Another screen of this app
        // in a separate task has the same package, so it gives false.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
        int topTaskId = taskInfo.id;
        String topPackageName = taskInfo.topActivity.getPackageName();
        int thisTaskId = getTaskId();
        String thisPackageName = getPackageName();
        boolean res = thisTaskId != topTaskId && !thisPackageName.equals(topPackageName);
        return res && !exit;
    }

    public final void onAppExit(BaseActivity activity) {
        // Nothing is posted without a current user. The notification is ongoing, shows the user's
        // description in place of the token, and records the last activity class on App. Tapping
        // it launches RecoverSessionActivity and auto-cancels it.
        LoginManager.User log = LoginManager.getCurrentUser();
        boolean isLoggedIn = log != null ? true : false;
        if (isLoggedIn) {
            // Set the notification parameters
            Notification.Builder builder = new Notification.Builder(this);

            String notificationTextRef;
            String notificationTitleRef;
            if (log != null) {
                builder.setSmallIcon(ResourcesLib.findDrawableIdByName(activity, NOTIFICATION_SESSION_SAVED_ICON));
                notificationTitleRef = ResourcesLib.findStringByName(activity, NOTIFICATION_SESSION_SAVED_TITLE);
                notificationTextRef = ResourcesLib.findStringByName(activity, NOTIFICATION_SESSION_SAVED_TEXT);

                String username = log.description;
                builder.setContentTitle(notificationTitleRef.replace(USER_TOKEN, username));
                builder.setContentText(notificationTextRef.replace(USER_TOKEN, username));

                String notificationTicker = ResourcesLib.findStringByName(activity, NOTIFICATION_SESSION_SAVED_TICKER);
                builder.setOngoing(true);
                builder.setTicker(notificationTicker.replace(USER_TOKEN, username));
            } else {
                builder.setSmallIcon(ResourcesLib.findDrawableIdByName(activity, NOTIFICATION_ANONYMOUS_SESSION_SAVED_ICON));
                notificationTitleRef = ResourcesLib.findStringByName(activity, NOTIFICATION_ANONYMOUS_SESSION_SAVED_TITLE);
                notificationTextRef = ResourcesLib.findStringByName(activity, NOTIFICATION_ANONYMOUS_SESSION_SAVED_TEXT);

                builder.setContentTitle(notificationTitleRef);
                builder.setContentText(notificationTextRef);
                builder.setOngoing(true);

                String notificationTicker = ResourcesLib.findStringByName(activity, NOTIFICATION_ANONYMOUS_SESSION_SAVED_TICKER);
                builder.setTicker(notificationTicker);
            }
            // Arguments are the light colour, 1200 ms on and 400 ms off.
            builder.setLights(0xFF00, 1200, 400);
            App.getInstance().setLastActivityClass(activity.getClass());

            // Define the intent that will fire when the user taps the notification
            Intent restoreSessionIntent = new Intent(App.getInstance(), RecoverSessionActivity.class);
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, restoreSessionIntent, 0));
            builder.setAutoCancel(true);
            //Retrieve notification manager to notify current notification instance
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Send a notification for current notification instance dispatch
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // NotificationChannel and setChannelId exist only from API 26. The channel must
                // exist before the notification is posted; creating it again with the same id is
                // allowed.
                createChannel(notificationManager);
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
            Notification notification = builder.build();

            notificationManager.notify(NOTIFICATION_SESSION_SAVED, notification);


            // Register session expired service
            SessionExpiredService.start(activity);
        }
    }

    @TargetApi(26)
    private void createChannel(NotificationManager notificationManager) {
        String name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);

        notificationManager.createNotificationChannel(mChannel);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // active is cleared first, so a late fix leaves GPS dialog dismissal to onResume. Then the
        // background check decides whether the saved-session notice is posted.
        active = false;
        if (isApplicationSentToBackground()) {
            onAppExit(this);
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Location updates are removed before destruction, so a pending request does not call back
        // into a finished activity.
        super.onDestroy();
    }
}
