/*
 * Supplies the authentication block that every request class in this package inherits. The
 * constructor calls createRequestAuthentication. That method reads device and OS details from the
 * platform, the last known position from LocationService, and the application name and version
 * from App. It then adds domain credentials from DomainManager, unless device activation is still
 * required. The AuthInfo is captured once, when the object is built, so it keeps whatever nulls it
 * saw then until setAuthInfo replaces it.
 */
package com.selrolix.itouchbase.webapi.request;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.services.LocationService;
import com.selrolix.itouchbase.webapi.AuthInfo;

import java.io.Serializable;

public class BaseWebApiRequest implements Serializable {

    private AuthInfo authInfo;

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Every subclass constructor calls this one implicitly, so creating any request queries
     * TelephonyManager, LocationService and DomainManager.
     */
    public BaseWebApiRequest() {
        this.authInfo = createRequestAuthentication();
    }


    /**
     * Turns every value into a string or a nullable Long and passes them to AuthInfo by position,
     * so the argument order in the final call must match the AuthInfo constructor.
     */
    private static AuthInfo createRequestAuthentication() {
        App app = App.getInstance();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String phoneNumber = tm.getLine1Number();

        /**
         * retrieve Android Device "PHONE" and "OS" information
         */
        String phoneDetails = Build.MODEL;
        String androidOS = "Android " + Build.VERSION.RELEASE;

        /**
         * Retrieve Device GPS Coordinates
         */
        String latitude = null;
        String longitude = null;
        String accuracy = null;
        String lastGPSFix = null;

        LocationManager locationManager = (LocationManager)  app.getSystemService(Context.LOCATION_SERVICE);

        Location loc =  LocationService.getLastLocation();
        // With no cached fix, all four position strings stay null. Otherwise each number becomes
        // its decimal text: an accuracy of 12.5f becomes "12.5", and the fix time becomes the
        // millisecond count from getTime.
        if (loc != null) {
            latitude = String.valueOf(loc.getLatitude());
            longitude = String.valueOf(loc.getLongitude());
            accuracy = String.valueOf(loc.getAccuracy());
            lastGPSFix = String.valueOf(loc.getTime());
        }

        String appName = App.getInstance().getApplicationName();
        String appNameWeb = App.getInstance().getApplicationNameWeb();

        /**
         * Retrieve Application Version
         */
        String versionInfo = App.getInstance().getApplicationVersion();

        Long organizationOId = null;
        String organizationCode = null;
        String salt = null;
        String deviceIdentifier = null;

        // While activation is required, no domain is read, so the organization id, organization
        // code, salt and device identifier are all passed as null. After activation, the stored
        // DbDomain supplies them.
        boolean isDeviceActivationRequired = DomainManager.isDeviceActivationRequired();
        if (!isDeviceActivationRequired) {
            DbDomain dbDomain = DomainManager.getDomain();
            deviceIdentifier = dbDomain.getDeviceId();
            organizationOId = dbDomain.getOrganizationOId();
            organizationCode = dbDomain.getOrganizationCode();
            salt = dbDomain.getSecuritySalt();
        }

        // deviceIdentifier comes from the stored domain and deviceId comes from TelephonyManager;
        // they go in as separate arguments, along with appNameWeb and the version text.
        return new AuthInfo(organizationOId, organizationCode, deviceIdentifier, deviceId, phoneDetails,androidOS, latitude, longitude, accuracy, lastGPSFix, appNameWeb, versionInfo, salt);
    }
}
