package com.selrolix;

import android.content.Context;

/**
 * Abstracts access to the functionality of the SDK through static methods.
 */
public class SelroLix {
	static boolean						activated = false;
	static CoreEventBridge	coreListener;
	
	private SelroLix() {}

	
	static void ensureActivated(final ServerConnection.ResponseCallback callback) {
		if (!activated) LocalizationSdk.session.connectAsync(true, new SelroLix$2(callback));
		else { // no request to the server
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

	/** Returns the single, global instance of <code>BeaconsManager</code>
	 * @return <code>BeaconsManager</code> associated instance
	 */

	public static BeaconsManager getBeaconsManager() {
		return LocalizationSdk.getBeaconsManager();
	}

	/** Returns the single, global instance of <code>BuildingManager</code>
	 * @return <code>BuildingManager</code> associated instance
	 */

	public static BuildingManager getBuildingManager() {
		return LocalizationSdk.getBuildingManager();
	}

	/** Returns the single, global instance of <code>CalibrationManager</code>
	 * @return <code>CalibrationManager</code> associated instance
	 */

	public static CalibrationManager getCalibrationManager() {
		return LocalizationSdk.getCalibrationManager();
	}

	/** Retrieves a <code>String</code> instance representing the device's unique identifier.
	 * @param callback a callback object for receiving the ID or handling exceptional events
	 */
	static public void getDeviceID(DeviceIDCallback callback) {
		LocalizationSdk.requestDeviceId(callback);
	}

	/** Returns the single, global instance of <code>IndoorLocalizer</code>
	 * @return <code>IndoorLocalizer</code> associated instance
	 */
	public static IndoorLocalizer getIndoorLocalizer() {
		return LocalizationSdk.getIndoorLocalizer();
	}

	/** Returns the single, global instance of <code>Mapper</code>
	 * @return <code>Mapper</code> associated instance
	 */

	public static Mapper getMapper() {
		return LocalizationSdk.getMapper();
	}

	/** Returns the single, global instance of <code>OutdoorLocalizer</code>
	 * @return <code>OutdoorLocalizer</code> associated instance
	 */

	public static OutdoorLocalizer getOutdoorLocalizer() {
		return LocalizationSdk.getOutdoorLocalizer();
	}

	/** Returns the single, global instance of <code>SeamlessLocalizer</code>
	 * @return <code>SeamlessLocalizer</code> associated instance
	 */

	public static SeamlessLocalizer getSeamlessLocalizer() {
		return LocalizationSdk.getSeamlessLocalizer();
	}

	/** Returns the single, global instance of <code>Tracker</code>
	 * @return <code>Tracker</code> associated instance
	 */

	public static Tracker getTracker() {
		return LocalizationSdk.getTracker();
	}

	/** Initializes required resources. This method should be called before any other method of the SDK.
	 * @param context the device's context
	 * @param API_key the API key
	 */
	public static void init(Context context, String API_key) {
		LocalizationSdk.init( context, API_key );
		SelroLixCore.jniInit(context, LocalizationSdk.dataDir);
		SelroLixCore.jniSetCoreListener( SelroLix.coreListener = new CoreEventBridge() );
	}

	/**
	 * Tells if the SDK is currently in offline mode. Always returns true.
	 * @return always <code>true</code>
	 */
	public static boolean isOffline() {
		return true;
	}

	/**
	 * Total reset of the SDK.
	 */
	public static void releaseAll() {
		LocalizationSdk.shutdown();
		SelroLixCore.jniDispose();
	}

	/** Client authentication method 1.
	 * @param user the user's login name
	 * @param encodedSecret the user's encoded password
	 * @param callback a callback object for receiving the authentication status or handling exceptional events
	 */
	static public void requestAuthentication(String user, String encodedSecret,  AuthenticationCallback callback) {
		LocalizationSdk.authenticate(user, encodedSecret, callback);
	}

	/** Client authentication method 2, with an ID-Token pair.
	 * @param ID the ID part of the ID-Token pair
	 * @param Token the Token part of the ID-Token pair
	 */
	public static void setAuthentication(String ID, String Token) {
		LocalizationSdk.setCredentials(ID, Token);
	}

	/** Updates an SDK configuration parameter's value.
	 * @param parameterID the ID of the parameter as defined by the SDK. Not all SDK parameters are accessible by this method.
	 * @param parameterValue the new parameter's value as a <code>String</code> instance
	 */
	public static void setConfigurationParameter(int parameterID, String parameterValue) {
		try {
			
			// This parameter only sets the ready flag
			if( parameterID != 59151487 ) {
				if( !LocalizationSdk.setOption(parameterID, parameterValue) ) {
					
					final Object lock = new Object();
					// The lock is held until waiting, so the notification cannot be missed
					synchronized( lock ) {
						SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {
							@Override
							public void onResponse(final int code, Object o) {
								if (o == null) {
									SelroLixCore.jniSetConfigParameter(
										parameterID, 
										((parameterValue != null) && !parameterValue.equals("null"))? parameterValue : null
									);
								}
								synchronized( lock ) {
									lock.notify();
								}
							}
						});
						lock.wait();
					}
				}
			}
			else if( parameterValue != null ) {
				
				if( LocalizationSdk.ready = parameterValue.toLowerCase().equals("true") )
					LocalizationSdk.session.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	/** Sets the language used by the SDK.
	 * @param lang the new language
	 */
	public static void setLanguageId(String lang) {
		LocalizationSdk.setLanguage(lang);
	}
}
