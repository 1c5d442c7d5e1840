/*
 * Holds the logged-in operator in one static field and runs two login paths: by NFC tag UID with a
 * PIN, and by username and password with an optional PIN. It also handles logout and an inactivity
 * timeout. Each login sends its request through WebApiTask and handles the answer in a listener.
 * The listener first unsubscribes and deletes every push topic stored from the previous session.
 * On success it builds a new User, subscribes to the new topics, refreshes the caller and stamps
 * the activity time; a PIN-required answer instead opens a PIN dialog that calls the same login
 * again. The last-activity time lives in the app preferences; logout clears it and
 * isSessionExpired measures it.
 */
package com.selrolix.itouchbase.managers.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selrolix.SelroLix;
import com.selrolix.common.BaseActivity;
import com.selrolix.common.BaseApp;
import com.selrolix.common.libs.InternetLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.database.DbAppPreference;
import com.selrolix.itouchbase.database.DbTopic;
import com.selrolix.itouchbase.database.DbTopicDao;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.synchro.SynchroService;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByCredentialsRequest;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByTagRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.OperatorLoginResponse;
import com.selrolix.itouchbase.youtouch.TagActions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class LoginManager {

    /**
     * Snapshot of one operator, built from a successful login response. Permissions are keyed by
     * type, so a response with two permissions of the same type keeps the later one.
     */
    public static class User {
        public long serverOId;
        public HashMap<TypePermission, Permission> permissions = new HashMap<>();
        public String description;
        public Enums.AppMode userAppMode;
        public Bitmap profilePicture;
        public String searchProperty1;
        public String searchProperty2;
        public String searchProperty3;
        public List<TicketWorkflowPermission> ticketWorkflowPermissions;
        public String organizationIPSApiKey;
    }

    /**
     * Null whenever nobody is logged in: before any login, after logout, and after any login
     * answer that is not a success.
     */
    private static User currentUser;

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Denies when nobody is logged in or the user holds no permission of this type; otherwise
     * Permission.isAllowed decides for the given object.
     */
    public static boolean checkCurrentUserPermission(TypePermission typePermission, ObjectPermission objectPermission) {
        if (currentUser == null) {
            return false;
        }
        Permission permission = currentUser.permissions.get(typePermission);
        if (permission == null) {
            return false;
        }
        return permission.isAllowed(objectPermission);
    }

    public static boolean checkCurrentUserTicketTransition(Enums.TicketWorkflowType wrkfType, Enums.TicketStatus fromStatus, Enums.TicketStatus toStatus) {
        if (currentUser == null) {
            return false;
        }
        // A null list means transitions are not limited. Each listed triplet is a forbidden move:
        // with entry (type W, S1, S2), asking W from S1 to S2 returns false, while S1 to any other
        // state, or another workflow type, returns true.
        if (currentUser.ticketWorkflowPermissions == null) {
            return true; // not filtered
        }
        for (TicketWorkflowPermission triplet : currentUser.ticketWorkflowPermissions) {
            if (triplet.getWorkflowType() == wrkfType && triplet.getWorkflowOriginState() == fromStatus && triplet.getWorkflowTargetState() == toStatus) {
                return false; // restricted
            }
        }
        return true;
    }

    public static void readTag(MainActivity activity) {
        // With no connection it only shows a warning and never starts the NFC tag search.
        if (!InternetLib.isConnected(activity)) {
            ViewLib.showWarningToast(App.getInstance().getString(R.string.internet_connection_not_available));
            return;
        }
        new StandardNfcSearchTagHandler<>().searchTag(activity, TagActions.LoginManager_ReadTag);
    }


    /**
     * Sends the tag UID and PIN as an OperatorLoginByTagRequest; the listener below handles the
     * decoded response.
     */
    public static void operatorLogin(final BaseActivity caller, String uid, String pin) {
        IWebApiTaskListener<OperatorLoginResponse> listener = new IWebApiTaskListener<OperatorLoginResponse>() {
            @Override
            public void onResult(OperatorLoginResponse result) {
                DomainManager.getDomain();
                DbTopicDao dao = App.getInstance().getDaoSession().getDbTopicDao();
                // This cleanup runs before the outcome is checked. Every answer, a failure
                // included, ends the previous session's topic subscriptions and empties the topic
                // table.
                for (DbTopic dbTopic : dao.loadAll()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(dbTopic.getSubscribed());
                    dao.delete(dbTopic);
                }

                if (result.isSuccess()) {
                    // A fresh User replaces any earlier one, so no permission, picture or key
                    // carries over between operators.
                    currentUser = new User();
                    currentUser.serverOId = result.getOperatorServerOId();
                    currentUser.description = result.getOperatorDescription();
                    currentUser.userAppMode = result.getAppMode();
                    for (Permission permission : result.getPermissions()) {
                        currentUser.permissions.put(permission.getType(), permission);
                    }
                    currentUser.ticketWorkflowPermissions = result.getTicketWorkflowPermissions();
                    // Each topic is stored as it is subscribed, so the next login or logout can
                    // unsubscribe it.
                    for (String topic : result.getTopicToRegister()) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                        DbTopic dbTopic = new DbTopic();
                        dbTopic.setSubscribed(topic);
                        dao.insert(dbTopic);
                    }

                    if (result.getProfileImage() == null) {
                        currentUser.profilePicture = null;
                    } else {
                        // The image arrives as Base64 text. BitmapFactory returns null when the
                        // bytes are not a decodable image, which leaves profilePicture null.
                        byte[] decodedString = Base64.decode(result.getProfileImage(), Base64.DEFAULT);
                        currentUser.profilePicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    }
                    currentUser.searchProperty1 = result.getSearchProperty1();
                    currentUser.searchProperty2 = result.getSearchProperty2();
                    currentUser.searchProperty3 = result.getSearchProperty3();
                    currentUser.organizationIPSApiKey = result.getiPSApiKey();

                    caller.updateUI();
                    caller.invalidateOptionsMenu();
                    SynchroService.markSynchroNeeded(false);
                    // Starts the inactivity clock that isSessionExpired measures.
                    setLastActivityTimestamp(System.currentTimeMillis());
                    App.setCrashlyticsUserInformations();

                    // Initialisation runs only while the activated flag is false. It uses the
                    // organization key when that is non-null and non-empty, otherwise the
                    // SelroLix_api_key metadata entry, and sets the flag either way.
                    if (!App.getInstance().isIpsActivated()) {
                        if (LoginManager.getCurrentUser().organizationIPSApiKey != null && !"".equals(LoginManager.getCurrentUser().organizationIPSApiKey)) {
                            SelroLix.init(caller.getApplicationContext(), LoginManager.getCurrentUser().organizationIPSApiKey);
                            App.getInstance().setIpsActivated(true);
                        } else {
                            SelroLix.init(caller.getApplicationContext(), App.getInstance().getMetaData().getString("SelroLix_api_key"));
                            App.getInstance().setIpsActivated(true);
                        }
                    }

                } else if (result.isActionRequired()) {
                    currentUser = null;
                    // Only the PIN-required exit code opens a dialog; any other action-required
                    // code just leaves nobody logged in. The dialog carries the UID, so its OK
                    // button calls operatorLogin again for the same tag.
                    if (result.exitCode == ExitCodes.LoginPinRequired) {
                        LoginPinRequiredDialog dialog = new LoginPinRequiredDialog();
                        dialog.setAuthUid(uid);
                        dialog.show(caller.getSupportFragmentManager(), "");
                    }
                    App.setCrashlyticsUserInformations();
                } else if (result.isErrorCondition()) {
                    // Clears the user and shows the server's exit-code message.
                    currentUser = null;
                    ViewLib.showErrorToast(result.exitCodeMessage);
                    App.setCrashlyticsUserInformations();
                }
            }
        };
        String messageSuccess = caller.getString(R.string.wait);
        String messageError = caller.getString(R.string.loggingIn);
        OperatorLoginByTagRequest request = new OperatorLoginByTagRequest(uid, pin);
        // makeWebAPICall picks the tag-login endpoint; execute starts the task with the request as
        // its input.
        new WebApiTask<OperatorLoginByTagRequest, OperatorLoginResponse>( caller, listener, OperatorLoginResponse.class, null, messageSuccess, messageError) {
            @Override
            public Call<OperatorLoginResponse> makeWebAPICall(WebApiService webApi, OperatorLoginByTagRequest inputData, Object[] extraData) {
                return webApi.OperatorLoginByTag(inputData);
            }
        }.execute(request);
    }

    /**
     * Handles the response the same way as operatorLogin, but the request carries a username and
     * password. pin is null on the first attempt from the credential dialog and holds the typed
     * PIN on the retry.
     */
    public static void operatorCredentialLogin(final BaseActivity caller, String user, String password, String pin) {
        IWebApiTaskListener<OperatorLoginResponse> listener = new IWebApiTaskListener<OperatorLoginResponse>() {
            @Override
            public void onResult(OperatorLoginResponse result) {
                DomainManager.getDomain();
                DbTopicDao dao = App.getInstance().getDaoSession().getDbTopicDao();
                for (DbTopic dbTopic : dao.loadAll()) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(dbTopic.getSubscribed());
                    dao.delete(dbTopic);
                }

                BaseApp.getInstance().getMetaData().getString("fcm_TopicUrl");
                if (result.isSuccess()) {
                    currentUser = new User();
                    currentUser.serverOId = result.getOperatorServerOId();
                    currentUser.description = result.getOperatorDescription();
                    currentUser.userAppMode = result.getAppMode();
                    for (Permission permission : result.getPermissions()) {
                        currentUser.permissions.put(permission.getType(), permission);
                    }
                    currentUser.ticketWorkflowPermissions = result.getTicketWorkflowPermissions();

                    for (String topic : result.getTopicToRegister()) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                        DbTopic dbTopic = new DbTopic();
                        dbTopic.setSubscribed(topic);
                        dao.insert(dbTopic);
                    }

                    if (result.getProfileImage() == null) {
                        currentUser.profilePicture = null;
                    } else {
                        byte[] decodedString = Base64.decode(result.getProfileImage(), Base64.DEFAULT);
                        currentUser.profilePicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    }
                    currentUser.searchProperty1 = result.getSearchProperty1();
                    currentUser.searchProperty2 = result.getSearchProperty2();
                    currentUser.searchProperty3 = result.getSearchProperty3();
                    currentUser.organizationIPSApiKey = result.getiPSApiKey();

                    caller.updateUI();
                    caller.invalidateOptionsMenu();
                    SynchroService.markSynchroNeeded(false);
                    setLastActivityTimestamp(System.currentTimeMillis());
                    App.setCrashlyticsUserInformations();

                    if (!App.getInstance().isIpsActivated()) {
                        if (LoginManager.getCurrentUser().organizationIPSApiKey != null && !"".equals(LoginManager.getCurrentUser().organizationIPSApiKey)) {
                            SelroLix.init(caller.getApplicationContext(), LoginManager.getCurrentUser().organizationIPSApiKey);
                            App.getInstance().setIpsActivated(true);
                        } else {
                            SelroLix.init(caller.getApplicationContext(), App.getInstance().getMetaData().getString("SelroLix_api_key"));
                            App.getInstance().setIpsActivated(true);
                        }
                    }

                } else if (result.isActionRequired()) {
                    // In this branch Crashlytics is updated only when the PIN dialog opens.
                    currentUser = null;
                    if (result.exitCode == ExitCodes.LoginPinRequired) {
                        // The dialog keeps the username and password so that its OK button can
                        // repeat this login with the PIN added.
                        LoginCredentialPinRequiredDialog dialog = new LoginCredentialPinRequiredDialog();
                        dialog.setUsername(user);
                        dialog.setPassword(password);
                        dialog.show(caller.getSupportFragmentManager(), "");
                        App.setCrashlyticsUserInformations();
                    }
                } else if (result.isErrorCondition()) {
                    // Clears the user and shows the server's exit-code message.
                    currentUser = null;
                    App.setCrashlyticsUserInformations();
                    ViewLib.showErrorToast(result.exitCodeMessage);
                }
            }
        };
        String messageSuccess = caller.getString(R.string.wait);
        String messageError = caller.getString(R.string.loggingIn);
        // The constructor takes the PIN first, then the username, then the password.
        OperatorLoginByCredentialsRequest request = new OperatorLoginByCredentialsRequest(pin, user, password);
        new WebApiTask<OperatorLoginByCredentialsRequest, OperatorLoginResponse>(caller, listener, OperatorLoginResponse.class, null, messageSuccess, messageError) {
            @Override
            public Call<OperatorLoginResponse> makeWebAPICall(WebApiService webApi, OperatorLoginByCredentialsRequest inputData, Object[] extraData) {
                return webApi.OperatorLoginByCredentials(inputData);
            }
        }.execute(request);
    }

    /**
     * Synchronized on the class, like the timestamp methods. It clears the user, the stored topics
     * and the timestamp, so isSessionExpired returns false afterwards. A null activity only skips
     * the UI refresh.
     */
    public static synchronized void operatorLogout(BaseActivity activity) {
        currentUser = null;
        DomainManager.getDomain();
        DbTopicDao dao = App.getInstance().getDaoSession().getDbTopicDao();
        for (DbTopic dbTopic : dao.loadAll()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(dbTopic.getSubscribed());
            dao.delete(dbTopic);
        }
        clearLastActivityTimestamp();
        if (activity != null) {
            activity.updateUI();
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Refreshes the activity time only while someone is logged in, so a logged-out app keeps a
     * null timestamp and never reports expiry.
     */
    public synchronized static void setLastActivityTimestamp() {
        if (currentUser == null)// not logged in
            return;
        setLastActivityTimestamp(System.currentTimeMillis());
    }

    /**
     * Writes without the login check. Login success calls it right after setting currentUser.
     */
    private static void setLastActivityTimestamp(long timestamp) {
        App.getInstance().getAppPreferences().setLastActivityTimestamp(timestamp);
    }

    private static Date getLastActivityTimestamp() {
        DbAppPreference appPreferences = App.getInstance().getAppPreferences();
        // A null stored value gives null rather than a Date at the epoch.
        return appPreferences.getLastActivityTimestamp() == null ? null : new Date(appPreferences.getLastActivityTimestamp());
    }

    private static void clearLastActivityTimestamp() {
        App.getInstance().getAppPreferences().setLastActivityTimestamp(null);
    }

    /**
     * Returns false when no activity time was ever recorded or it was cleared by logout.
     */
    public synchronized static boolean isSessionExpired() {
        Date lastActivityTimestamp = getLastActivityTimestamp();
        if (lastActivityTimestamp == null)
            return false;
        // The sessionLifeTime metadata is in minutes when positive, and in seconds by absolute
        // value when zero or negative. The default 60 gives 3600 s, then 3,600,000 ms; -90 gives
        // 90 s, then 90,000 ms. 0 gives 0 ms, so any elapsed millisecond expires the session. The
        // arithmetic is in int, so a minute value above 35791 exceeds int range once converted to
        // milliseconds.
        int sessionLifetime = App.getInstance().getMetaData().getInt("sessionLifeTime", 60);//in minutes
        if (sessionLifetime <= 0)
            sessionLifetime = -sessionLifetime;//give seconds as is
        else
            sessionLifetime *= 60;//give minutes in seconds
        sessionLifetime *= 1000;// give milliseconds;
        // The comparison is strictly greater, so an elapsed time exactly equal to the lifetime
        // still counts as active.
        if (System.currentTimeMillis() - lastActivityTimestamp.getTime() > sessionLifetime)
            return true;
        else
            return false;
    }
}
