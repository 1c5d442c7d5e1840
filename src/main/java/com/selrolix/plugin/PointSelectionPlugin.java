/*
 * Connects a web-view map page to the native indoor localizer. JavaScript calls reach execute,
 * which sends each action name to a handler that answers through the Cordova callback, usually
 * keeping it open. Starting localization sets localizer configuration parameters, selects the
 * activity's floor with a progress callback that writes loader messages into the page, and
 * registers the shared listener only when floor selection completes. The listener stores each
 * location and, while localizationJSStarted is set, pushes it into the page. Selecting a point or
 * cancelling unregisters the listener and hands control back to IndoorMapActivity.
 */
package com.selrolix.plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.selrolix.Attitude;
import com.selrolix.Floor;
import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.IndoorLocalizer;
import com.selrolix.IndoorLocation;
import com.selrolix.ProgressCallback;
import com.selrolix.calibration.FastCalibrationActivity;
import com.selrolix.calibration.FullCalibrationActivity;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.location.IndoorMapActivity;
import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.managers.login.LoginManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/** Cordova plugin used by the indoor map to select a point and follow the indoor location. */
public class PointSelectionPlugin extends CordovaPlugin {

	/**
	 * Keys of the location object sent to the page; latitude goes under "x" and longitude under
	 * "y".
	 */
	private static final String INDOOR_LOCATION_X = "x";
	private static final String INDOOR_LOCATION_Y = "y";
	private static final String INDOOR_LOCATION_RADIUS = "radius";
	private static final String INDOOR_LOCATION_INDOOR = "indoor";

	private static final String LAST_LOCATION_X = "lastLocationX";
	private static final String LAST_LOCATION_Y = "lastLocationY";

	/**
	 * Static, so every instance of the plugin shares it; the listener overwrites it on each
	 * update, and localization starts clear it to null.
	 */
	private static IndoorLocation mLastLocation;
	private IndoorMapActivity mActivity;

	/**
	 * True once localization was started by startLocalization or getLastLocation; it makes
	 * sendLocationToJS call setBLocation instead of showMyLocation and drops the "make steps" hint
	 * after floor selection.
	 */
	private boolean bLocalization;
	/**
	 * Gates the listener: locations are pushed to the page only while this is true, but they are
	 * still stored in mLastLocation.
	 */
	private boolean localizationJSStarted;

	private CordovaWebView mWebView;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mWebView = webView;
		// The cast requires the host activity to be an IndoorMapActivity, otherwise a
		// ClassCastException is thrown; the web view is also handed to that activity.
		mActivity = (IndoorMapActivity)cordova.getActivity();
		mActivity.webView = webView;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		int actionIdx;

		// Unknown action names get -1 and fall through to the no-op default; their callback is
		// never answered.
		switch (action) {
			case "getFloorInfo":
				actionIdx = 0;
				break;
			case "putPosition":
				actionIdx = 1;
				break;
			case "cancel":
				actionIdx = 2;
				break;
			case "getLastLocation":
				actionIdx = 3;
				break;
			case "startJSLocalization":
				actionIdx = 4;
				break;
			case "stopJSLocalization":
				actionIdx = 5;
				break;
			default:
				actionIdx = -1;
				break;
		}
		switch (actionIdx) {
			case 0:
				getFloorInfo(callbackContext);
				break;
			case 1:
				putPosition(args, callbackContext);
				break;
			case 2:
				cancelSelection(callbackContext);
				break;
			case 3:
				getLastLocation(callbackContext);
				break;
			case 4:
				startJSLocalization(callbackContext);
				break;
			case 5:
				stopJSLocalization(callbackContext);
				break;
			default:
				break;
		}
		// Returns true for every action, including unknown ones, so Cordova never reports an
		// invalid action.
		return true;
	}

	private void getFloorInfo(CallbackContext callbackContext) {
		try
		{ 
			JSONObject payload = new JSONObject();
			payload.put("mapDescriptors", new JSONArray(mActivity.getFloorFilesDescriptors()));
			payload.put("floorX", mActivity.getxPointPX());
			payload.put("floorY", mActivity.getyPointPX());
			payload.put("showOnly", mActivity.isShowOnly());
			payload.put("orientation", (mActivity.getOrientation() != null) ? mActivity.getOrientation().toString() : null);
			payload.put("tagged", mActivity.isTagged());
			// Indoor localization is offered only when both the user's organization API key and
			// the activity's floor id are non-null and non-empty; for example, a key with floor id
			// "" gives false, and no localization starts.
			boolean indoorEnabled = LoginManager.getCurrentUser().organizationIPSApiKey!=null && !"".equals(LoginManager.getCurrentUser().organizationIPSApiKey) && mActivity.getgFloorId()!=null && !"".equals(mActivity.getgFloorId());
			payload.put("indoorLocalization", indoorEnabled);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, payload);
			// Keeping the callback lets later results reach the same JavaScript success handler.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);

			// Localization starts only after the floor info has been sent.
			if (indoorEnabled){
				startLocalization();
			}
		}
		catch (Exception e) {
			Log.e("A4W", e.getMessage(), e);
		} 
	}

	private void startJSLocalization(CallbackContext callbackContext) {
		localizationJSStarted = true;
		// In JS-started mode bLocalization is cleared, so locations go to showMyLocation and the
		// "make steps" hint is shown.
		bLocalization = false;
		mLastLocation = null;

		// The listener is removed before reconfiguring and re-registered only in onCompleted, so
		// no updates arrive while the floor loads; the sleep blocks the calling thread for 100 ms.
		SelroLix.getIndoorLocalizer().unregisterListener(mListener);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// This path sets "0" for this parameter, while the native paths set "3".
		SelroLix.setConfigurationParameter(-1084869039, null);
		SelroLix.setConfigurationParameter(1921115515, "0");

		SelroLix.getIndoorLocalizer().selectFloor(mActivity.getgFloorId(), new ProgressCallback() {
			@Override
			public void onProgress(int i) {
				// The progress value is appended as a percentage, e.g. 40 gives the
				// floor-selection text followed by " 40%".
				mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + mActivity.getResources().getString(R.string.floorSelection) + " " + i + "%\");");
			}

			@Override
			public void onError(SelroLixError e) {
				// On failure the page gets a retry message and its localization button back; the
				// listener stays unregistered.
				mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + e.getMessage()  + " please try again\");");
				mWebView.loadUrl("javascript:app.enablegLocalizationButton();");
				Log.e("Select Floor", e.getMessage());
			}

			@Override
			public void onCompleted() {
				mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + (mActivity.getResources()).getString(R.string.floorSelected)+(bLocalization ? "" : mActivity.getResources().getString(R.string.makeSteps))+"\");");
				SelroLix.getIndoorLocalizer().registerListener(mListener);
			}
		});
		// The reply is sent at once, before floor selection has finished.
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(true);
		callbackContext.sendPluginResult(pluginResult);
	}

	private void stopJSLocalization(CallbackContext callbackContext) {
		// Only clears the flag; the listener stays registered and keeps storing locations without
		// pushing them.
		localizationJSStarted = false;
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
		pluginResult.setKeepCallback(true);
		callbackContext.sendPluginResult(pluginResult);
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops callbacks from reaching the web view and activity after the
		// plugin is destroyed.
		SelroLix.getIndoorLocalizer().unregisterListener(mListener);
		super.onDestroy();
	}

	private void sendLocationToJS(){
		try {
			JSONObject payload = new JSONObject();
			payload.put(INDOOR_LOCATION_X, mLastLocation.getLatitude());
			payload.put(INDOOR_LOCATION_Y, mLastLocation.getLongitude());
			payload.put(INDOOR_LOCATION_RADIUS, mLastLocation.getRadius());
			payload.put(INDOOR_LOCATION_INDOOR, (mLastLocation.getFloor() != null));
			// The page function depends on how localization was started: showMyLocation for the JS
			// path, setBLocation for the native one.
			String jsMethod = !bLocalization ? "javascript:app.showMyLocation(" + payload.toString() + ");" : "javascript:app.setBLocation(" + payload.toString() + ");";
			mWebView.loadUrl(jsMethod);
		} catch (Exception e) {
			Log.e("A4W", e.getMessage(), e);
		}

	}

	private void getLastLocation(CallbackContext callbackContext) {
		try {
			// Cleared first, so the reply at the end carries a location only if an update is
			// stored after this point.
			mLastLocation = null;
			// When native localization is already running, setup is skipped and only the flags and
			// reply below apply.
			if (!bLocalization) {
				SelroLix.getIndoorLocalizer().unregisterListener(mListener);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				SelroLix.setConfigurationParameter(1921115515, "3");

				SelroLix.setConfigurationParameter(-1084869039, "0x6d8ecc27=0");
				SelroLix.setConfigurationParameter(-1084869039, "0x735cfc91=15000");

				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Without an enabled Bluetooth adapter, the settings screen is opened, the
				// activity finishes, and the callback is never answered.
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					cordova.getActivity().startActivity(intent);
					mActivity.finish();
					return;
				}
				SelroLix.getIndoorLocalizer().selectFloor(mActivity.getgFloorId(), new ProgressCallback() {
					@Override
					public void onProgress(int i) {
						mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + mActivity.getResources().getString(R.string.floorSelection) + " " + i + "%\");");
					}

					@Override
					public void onError(SelroLixError e) {
						// Unlike the JS path, a floor-selection error here is only logged.
						Log.e("Select Floor", e.getMessage());
					}

					@Override
					public void onCompleted() {
						mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + mActivity.getResources().getString(R.string.floorSelected)+(bLocalization ? "" : mActivity.getResources().getString(R.string.makeSteps)) +"\");");
						SelroLix.getIndoorLocalizer().registerListener(mListener);
					}
				});
			}
			// The flags are set after the floor request, so once onCompleted registers the
			// listener, updates go to setBLocation.
			localizationJSStarted = true;
			bLocalization = true;
			try {
				// The reply is OK either way, with a location payload only if one was stored.
				if (mLastLocation != null) {
					JSONObject payload = new JSONObject();
					payload.put(INDOOR_LOCATION_X, mLastLocation.getLatitude());
					payload.put(INDOOR_LOCATION_Y, mLastLocation.getLongitude());
					payload.put(INDOOR_LOCATION_RADIUS, mLastLocation.getRadius());
					payload.put(INDOOR_LOCATION_INDOOR, (mLastLocation.getFloor() != null));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, payload);
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				} else {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch(Exception e) {
				Log.e("A4W", e.getMessage(), e);
				// Even if building the payload fails, an empty OK is sent so the page is not left
				// waiting.
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
			}
		}catch(Exception e) {
			// Failures in the setup path show a warning toast for five seconds instead of
			// answering the callback.
			ViewLib.showCustomToast(mActivity.getResources().getString(R.string.wait4position), ViewLib.ToastType.Warning, 5);
			Log.e("A4W", e.getMessage(), e);
		}
	}


	/**
	 * Called from getFloorInfo when indoor localization is enabled. It needs Bluetooth and at
	 * least one location provider, and finishes the activity when either is unavailable.
	 */
	public void startLocalization() {
		SelroLix.setConfigurationParameter(1921115515, "3");
		SelroLix.setConfigurationParameter(-1084869039, "0x6d8ecc27=0");
		SelroLix.setConfigurationParameter(-1084869039, "0x735cfc91=15000");
		final IndoorLocalizer indoorLocalizer = SelroLix.getIndoorLocalizer();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			cordova.getActivity().startActivity(intent);
			ViewLib.showCustomToast(mActivity.getResources().getString(R.string.check_bluetooth), ViewLib.ToastType.Error, 4);
			mActivity.finish();
			return;
		}
		LocationManager locationManager = (LocationManager) this.mActivity.getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		boolean isGPSEnabled = false;
		// A provider query that throws counts as disabled.
		try {
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception e) {}

		// getting network status
		boolean isNetworkEnabled = false;
		try {
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch(Exception e) {}

		// With both GPS and network providers off, location settings open and the activity
		// finishes.
		if (!isGPSEnabled && !isNetworkEnabled) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			cordova.getActivity().startActivity(intent);
			ViewLib.showCustomToast(mActivity.getResources().getString(R.string.check_localization), ViewLib.ToastType.Error, 4);
			mActivity.finish();
			return;
		}

		// Set before floor selection, so the loader messages from this run omit the "make steps"
		// hint.
		bLocalization = true;
		SelroLix.getIndoorLocalizer().selectFloor(mActivity.getgFloorId(), new ProgressCallback() {
			@Override
			public void onProgress(int i) {
				mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + mActivity.getResources().getString(R.string.floorSelection) + " " + i + "%\");");
			}

			@Override
			public void onError(SelroLixError e) {
				Log.e("Select Building", e.getMessage());
				mWebView.loadUrl("javascript:app.enablegLocalizationButton();");
			}

			@Override
			public void onCompleted() {
				// This path registers the listener without a completion message.
				indoorLocalizer.registerListener(mListener);
			}
		});
	}

	/**
	 * Expects x, y and an orientation name. Null or the text "null" gives NotAvailable; any other
	 * text must match a TagOrientation constant exactly, or valueOf throws, the error is only
	 * logged, and the callback is never answered.
	 */
	private void putPosition(JSONArray args, CallbackContext callbackContext){
		try {
			double x = args.getDouble(0);
			double y = args.getDouble(1);
			String orientationPosition = args.getString(2);
			TagOrientation tagOrientation = TagOrientation.NotAvailable;
			if (orientationPosition != null && !orientationPosition.equals("null"))
				tagOrientation = TagOrientation.valueOf(orientationPosition);
			// The page is answered first, then updates stop before the point goes to the activity.
			callbackContext.success();
			SelroLix.getIndoorLocalizer().unregisterListener(mListener);
			mActivity.onPointSelected(x, y, tagOrientation);
		} catch(Exception e) {
			Log.e("A4W", e.getMessage(), e);
		}
	}

	private void cancelSelection(CallbackContext callbackContext){
		try {
			// Same order as putPosition: answer the page, stop updates, then tell the activity.
			callbackContext.success();
			SelroLix.getIndoorLocalizer().unregisterListener(mListener);
			mActivity.onSelectionCancel();
		}catch(Exception e) {
			Log.e("A4W", e.getMessage(), e);
		}
	}


	/**
	 * One listener object is shared by every register and unregister call, so unregistering from
	 * any path stops all pushes.
	 */
	IndoorLocalizer.Listener mListener = new IndoorLocalizer.Listener() {
		@Override
		public void onLocationUpdate(IndoorLocation indoorLocation) {
			mLastLocation = indoorLocation;

			if (localizationJSStarted) {
				sendLocationToJS();
			}
		}

		@Override
		public void onLocationError(SelroLixError e) {
			// Error code 0 opens fast calibration with request 1000 and code 30 opens full
			// calibration with 1001; for every code the page is told localization stopped.
			if (e.getCode() == 0) {
				Intent intent = new Intent(mActivity, FastCalibrationActivity.class);
				mActivity.startActivityForResult(intent, 1000);
			}
			if (e.getCode() == 30) {
				Intent intent = new Intent(mActivity, FullCalibrationActivity.class);
				mActivity.startActivityForResult(intent, 1001);
			}
			mWebView.loadUrl("javascript:app.gLocalizationStopped();");
			Log.e("A4W", e.getMessage());

		}

		@Override
		public boolean onFloorChanged(Floor floor) {
			Log.i("A4W", floor.getName());
			// On a floor change the new floor is selected, and its progress and completion
			// messages are written into the page.
			SelroLix.getIndoorLocalizer().selectFloor(floor.getId(), new ProgressCallback() {
				@Override
				public void onProgress(int i) {
					// Unlike the other progress callbacks, no percentage is shown; it is only
					// logged.
					mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + mActivity.getResources().getString(R.string.floorSelection) + "\");");
					Log.i("A4W", "select floor in progress : %: " + i);
				}

				@Override
				public void onError(SelroLixError e) {
					Log.e("A4W", "error: "+e.getMessage());
				}

				@Override
				public void onCompleted() {
					mWebView.loadUrl("javascript:app.setLoaderNavMessage(\"" + (mActivity.getResources()).getString(R.string.floorSelected)+(bLocalization ? "" : mActivity.getResources().getString(R.string.makeSteps)) +"\");");
					Log.i("A4W", "select floor completed!");
				}
			});
			// Always returns true after requesting the new floor.
			return true;
		}

		@Override
		public void onRegistrationUpdate(int i) {
			Log.i("A4W", "onRegistrationUpdate code: "+i);
		}

		@Override
		public void onRegistrationComplete() {
			Log.i("A4W", "registered!");
		}

		// Attitude updates are ignored.
		@Override
		public void onAttitudeUpdate(Attitude attitude) {

		}
	};
}
