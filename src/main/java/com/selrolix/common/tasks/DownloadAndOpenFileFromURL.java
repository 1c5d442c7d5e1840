/*
 * Downloads a file from a URL into the app's external Downloads directory on a background thread,
 * then hands it to the attachment handler on the UI thread. Execute it with two strings: the URL
 * first and the target file name second. A progress dialog is shown before the work and dismissed
 * afterwards. Any exception in the background sets the failed flag, which makes onPostExecute show
 * an error toast instead of opening the file.
 */
package com.selrolix.common.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.common.forms.attachment.AttachmentLib;
import com.selrolix.common.libs.StorageLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.FileType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAndOpenFileFromURL extends AsyncTask<String, String, String> {

	private BaseProgressDialog progressDialog;
	private BaseActivity activity;
	private File toOpen;
	boolean failed = false; 

	/**
	 * Constructor
	 */
	public DownloadAndOpenFileFromURL(BaseActivity activity, String iconName, String title, String msg) {
		this.activity = activity;
		this.progressDialog = new BaseProgressDialog(); 
		// A default sync icon is set first and is replaced only when a non-empty icon name is
		// given.
		this.progressDialog.setIconByName("ic_sync");
		if(!StringLib.isEmpty(iconName)) {
			this.progressDialog.setIconByName(iconName);
		}

		if(!StringLib.isEmpty(title)) {
			this.progressDialog.setTitle(title);
		}

		if(!StringLib.isEmpty(msg)) {
			this.progressDialog.setMessage(msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog.show(this.activity.getSupportFragmentManager(), "");
	}

	@Override
	protected String doInBackground(String ... f_url) {
		try {
		    File downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		    File target = new File(downloadDir.getAbsolutePath() + File.separator + f_url[1]);
		    // The canonical target must stay inside the Downloads directory. For example, with the
		    // directory /a/Download, the name "../x" resolves to /a/x and is rejected before any
		    // network access.
		    if (!target.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator))
		        throw new IOException("Invalid file name: " + f_url[1]);

		    URL url = new URL(f_url[0]);
		    URLConnection conection = url.openConnection();
		    conection.connect();

		    InputStream input = null;
		    OutputStream output = null;
		    try {
		    input = new BufferedInputStream(url.openStream(), 8192);

		    output = new FileOutputStream(target);

		    byte buffer[] = new byte[1024];
		    int count;
		    // Copies the data in 1 KB chunks until read returns -1 at the end of the stream,
		    // writing only count bytes from each chunk.
		    while ((count = input.read(buffer)) != -1)
		        output.write(buffer, 0, count);

		    output.flush();
		    output.close();
		    input.close();
		    } finally {
		        // These closes repeat the ones above when the copy succeeds and are needed when it
		        // throws. Their errors are ignored so the original exception is kept.
		        if (output != null) try { output.close(); } catch (IOException ignored) { }
		        if (input != null) try { input.close(); } catch (IOException ignored) { }
		        if (conection instanceof HttpURLConnection) ((HttpURLConnection) conection).disconnect();
		    }

		    // Get the associated File object; onPostExecute opens it on the UI thread
		    toOpen = StorageLib.getExternalStorageFile(activity, null, activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getName(), f_url[1]);
		}
		catch (Exception e) {
			Log.e("Error: ", e.getMessage(), e);
			// The outcome is recorded in this field because the method always returns null.
			failed = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		progressDialog.dismiss();
		if(failed) {
			ViewLib.showErrorToast(activity.getString(R.string.download_error));
		} else {
			AttachmentLib.handleDownloadedAttachment(toOpen, FileType.Documentation, activity);
		}
	}
}
