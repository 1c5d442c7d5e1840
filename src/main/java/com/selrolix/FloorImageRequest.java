package com.selrolix;

import java.io.File;
import java.math.BigInteger;

final class FloorImageRequest implements ServerConnection.ResponseCallback
{
   final Floor floor;
   final FileCallback callback;

   FloorImageRequest(Floor floor, FileCallback callback) { this.floor = floor; this.callback = callback; }

   @Override
   public final void onResponse(int code, Object o)
	 {
			int last_code = code;
			try {
				LocalizationSdk.checkCode(code);

				// Send a request to check if we should update our floor image
				LocalizationSdk.session.outputStream.writeByte(0xa1);
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());

				// Include the floor ID
				LocalizationSdk.session.outputStream.writeLong(new BigInteger(floor.getId(), 16).longValue());

				// Let's wait and see...
				final int versionCheckCode = LocalizationSdk.session.awaitResponse(0xa1, LocalizationSdk.session.getSequence());
				last_code = versionCheckCode;
				LocalizationSdk.checkCode(versionCheckCode);

				int floor_version = 0;

				// Read the server's image version
				floor_version = LocalizationSdk.session.inputStream.readInt();

				// Early exit if there is no update
				if (floor_version == 0 || floor_version == floor.imageVersion) throw new LocalizerException();

				// Since we will be replacing the image let's delete the previous one (if any) once the new one is downloaded
				final String previous_path = floor.imagePath;

				// Send the download request
				LocalizationSdk.session.outputStream.writeByte(0x84);
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
				LocalizationSdk.session.outputStream.writeLong(new BigInteger(floor.getId(), 16).longValue());
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.displayMetrics.widthPixels);
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.displayMetrics.heightPixels);

				// Wait for the request to be processed
				final int downloadCode = LocalizationSdk.session.awaitResponse(0x84, LocalizationSdk.session.getSequence());

				try {
					LocalizationSdk.checkCode(downloadCode);

					// This value is read but not used
					LocalizationSdk.session.inputStream.readInt();

					// Create the file name (since version number always changes it should always be overwriten)
					final String image_path = String.format("%sfm_%s-%010d.%s", LocalizationSdk.dataDir, floor.floorId, floor_version, floor.imageFormat);

					// Download image from server
					Downloader.DownloadProgressCallback progressCallback = new Downloader.DownloadProgressCallback() {
						public void onProgress(final int progress) {
							LocalizationSdk.runOnMainThread(new Runnable() {
									final public void run() {
										callback.onProgress(progress);
									}
								});
						}
					};
					int rc = -1;
					rc = LocalizationSdk.downloadFile(image_path, 8, 0, false, progressCallback);

					if (rc > 0) {
						if (!previous_path.equals("")) (new File(previous_path)).delete();
						floor.imagePath = image_path;
						floor.imageVersion = floor_version;
						LocalizationSdk.runOnMainThread(new Runnable() {
								final public void run() {
									callback.onFileReceived(floor.imagePath);
								}
							});
					}
					else throw new LocalizerException();
				}
				catch (final Exception ex) {
					LocalizationSdk.runOnMainThread(new FloorImageError(this, downloadCode));
				}
			}
			catch (final Exception ex) {
				// No update or no answer -> Send a message to the client app so it can load the cached image, if any
				if (!floor.imagePath.equals("")) LocalizationSdk.runOnMainThread(new FloorCachedImageDelivery(this));
				else LocalizationSdk.runOnMainThread(new FloorImageError(this, last_code));
			}
   }
 }
