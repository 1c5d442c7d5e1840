package com.selrolix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

final class SelroLix$2 implements ServerConnection.ResponseCallback
{
   final ServerConnection.ResponseCallback callback;

   SelroLix$2(ServerConnection.ResponseCallback callback) {this.callback = callback;}

   @Override
   public final void onResponse(final int code, Object o)
	 {
			byte[] requestKey = SelroLixCore.jniGetRequestKey();
			try {
				LocalizationSdk.checkCode(code);

				// Ask the server for an activation key
				LocalizationSdk.session.outputStream.writeByte(0xa3);
				LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());

				// Write the request key
				LocalizationSdk.session.outputStream.writeShort(requestKey.length);
				LocalizationSdk.session.outputStream.write(requestKey);

				// Read the answer from the server
				final int gcfc_code = LocalizationSdk.session.awaitResponse(0xa3, LocalizationSdk.session.getSequence());

				// Check the server's response code
				LocalizationSdk.checkCode(gcfc_code);

				// Read the answer from the server 
				byte[] activationKey = new byte[LocalizationSdk.session.inputStream.readShort()];
				LocalizationSdk.session.inputStream.readFully(activationKey);

				SelroLixCore.jniSetActivationKey(activationKey);
				SelroLix.activated = true;
 
				do {
					LocalizationSdk.session.outputStream.writeByte(0xa5);
					LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());

					final int __LocalizationSdk_code = LocalizationSdk.session.awaitResponse(0xa5, LocalizationSdk.session.getSequence());

					// Check the server's response code
					LocalizationSdk.checkCode(__LocalizationSdk_code);

					// Compare the server and local configuration versions
					int version = LocalizationSdk.session.inputStream.readInt();
					int current_db = SelroLixCore.jniGetConfigurationVersion();
					String saveConfigFilepath = LocalizationSdk.dataDir + "gc_cfg.dat";
					if (version == 0 && current_db != 0) {

						// if there is no dat file we should make sure that we have deleted all locally stored configuration data
						File file = new File( saveConfigFilepath);
						file.delete();
						break;
					}
					if (version != current_db) {

						LocalizationSdk.session.outputStream.writeByte(0xa4);
						LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
						final int __gcfc_code = LocalizationSdk.session.awaitResponse(0xa4, LocalizationSdk.session.getSequence());

						// Make sure everything is alright before reading the configuration
						LocalizationSdk.checkCode(__gcfc_code);

						byte[] buffer = new byte[LocalizationSdk.session.inputStream.readInt()];
						LocalizationSdk.session.inputStream.readFully(buffer);
						ByteArrayInputStream baos = new ByteArrayInputStream(buffer);
						GZIPInputStream zis = new GZIPInputStream(baos);
						FileOutputStream os = new FileOutputStream(saveConfigFilepath);
						buffer = new byte[100 * 1024];
						int rc = -1;
						while ((rc = zis.read(buffer, 0, 100 * 1024)) != -1) os.write(buffer, 0, rc);
						os.flush();
						os.close();
						SelroLixCore.jniReloadConfiguration();
					}
				} while (false);
			}
			catch (final Exception ex) {
				SelroLix.activated = true;
			}
			// At this point we should respond to our caller
			if( SelroLixCore.jniCheckActivation() == 0 )
				(new Thread(new Runnable() {
					public void run() {
						// Auth failed
						callback.onResponse(1, new SelroLixError(18));
					}
				})).start();
			else
				(new Thread(new Runnable() {
					// Auth success
					public void run() {
						callback.onResponse(85, null);
					}
				})).start();
   }
 }
