/*
 * Serves as the app's home screen: it shows the current organization, contractor, device, operator
 * and sync state, enables or hides drawer and options-menu entries by the logged-in user's
 * permissions and app mode, and starts or stops the synchronization and location services along
 * with the activity lifecycle. onCreate asks for every permission the manifest requests and sets
 * arePermissionRequested once all are granted. startServices does nothing until that flag is set;
 * after that, onResume and onPause start and stop the services off the main thread and then
 * refresh the screen through updateUI. The sync service reports back through the ISynchroReceiver
 * callbacks, which swap icons, show toasts or a PIN dialog, and redraw the panel. An NFC tag in
 * the launch intent and a scanned QR code both run the same server asset search, whose listener
 * opens the asset screen with either the found asset or the unrecognized code.
 */
package com.selrolix.itouchbase.activities.mainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.StaticDialog;
import com.selrolix.common.libs.CommonsLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.tasks.DownloadAndOpenFileFromURL;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.QRScannerActivity;
import com.selrolix.itouchbase.activities.shift.ShiftActivity;
import com.selrolix.itouchbase.activities.tasktype.TaskTypeActivity;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.database.DbLiteActivity;
import com.selrolix.itouchbase.database.DbLiteActivityDao;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.managers.domain.DeviceLoginPinRequiredDialog;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginCredentialRequiredDialog;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.LocationService;
import com.selrolix.itouchbase.services.SessionExpiredService;
import com.selrolix.itouchbase.services.synchro.ISynchroReceiver;
import com.selrolix.itouchbase.services.synchro.SynchroService;
import com.selrolix.itouchbase.webapi.Enums.AppMode;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SummaryInformationResponse;
import com.selrolix.itouchbase.youtouch.TagActions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

import retrofit2.Call;

/**
 * Acts as the sync service's receiver (SynchroService.configure passes this instance in) and as
 * the listener for NFC tag searches started from here, such as the operator login tag read.
 */
public class MainActivity extends BaseActivity implements ISynchroReceiver, ISearchTagListener<TagActions>
{
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    /**
     * Public intent extra key; this class never reads it itself.
     */
    public static final String NOTIFICATION_TYPE = "notification_type";
    /**
     * Intent extra keys read by handleFcmIntent. A ticket id opens the ticket screen; a shift id
     * opens the shift screen for a permitted operator.
     */
    public static final String SHIFT_OID = "shiftOId";
    public static final String TICKET_OID = "ticketOId";

    /**
     * Static so the last status survives activity recreation and can be read through
     * getSynchroStatus without an instance. It starts as paused until the first
     * onSynchroStatusChange call.
     */
    private static ISynchroReceiver.SynchroStatus synchroStatus = ISynchroReceiver.SynchroStatus.paused;

    public static ISynchroReceiver.SynchroStatus getSynchroStatus()
    {
        return synchroStatus;
    }

    /**
     * Request code passed to the Play Services error dialog; no result for it is handled in this
     * class.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * Set the first time onStart handles an NFC launch intent, so later onStart calls with the
     * same intent do not search for the tag again.
     */
    private boolean startedByTag;

    private String backButtonConfirmMessage;

    private int backButtonExitDelay;

    private Toast toast = null;

    private long lastBackPressTime = 0L;

    /**
     * Volatile because the AsyncTask in startServices reads it on a background thread while the
     * main thread writes it. It becomes true only when every requested permission is granted.
     */
    private volatile boolean arePermissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Reset before requestPermissions so the flag reflects only this activity instance's
        // permission check.
        arePermissionRequested = false;

        requestPermissions();

        // Must run before any startServices call, because the service callbacks and the start and
        // stop calls rely on this receiver being registered.
        SynchroService.configure(this, this);

        this.navigationView = (NavigationView) this.findViewById(R.id.drawer_navigation);
        MenuNavigationViewListener navigationViewListener = new MenuNavigationViewListener(this);
        navigationView.setNavigationItemSelectedListener(navigationViewListener);

        MenuItem itemTickets = navigationView.getMenu().findItem(R.id.main_menu_item_tickets);
        View actionViewTickets = itemTickets.getActionView();
        // The tickets entry carries its own action view, a create-ticket button, which needs a
        // separate click listener because item selection does not cover clicks on the action view.
        actionViewTickets.setOnClickListener(navigationViewListener);

        backButtonExitDelay = 2500;

        this.backButtonConfirmMessage = this.getString(R.string.main_back_pressed_confirm_message);


        // If Play Services is missing or outdated, checkPlayServices shows the resolution dialog
        // or finishes the activity, and the platform is also asked to make the services available.
        if (!checkPlayServices())
        {
            getPlayService();
        }

        //reading Extras
        Intent intent = getIntent();
        // Notification extras are handled here on creation. onResume later sees the same extras
        // and clears the intent.
        if (intent != null)
        {
            handleFcmIntent(intent);
        }

        //is session expired?
        if(LoginManager.isSessionExpired())
        {
            LoginManager.operatorLogout(this);
        }

        // Runs on every creation, so internal files written on an earlier run are gone before this
        // screen is shown.
        deleteAllInternalFiles();
    }


    private void deleteAllInternalFiles()
    {
        // Only the direct entries of the app's internal files directory are deleted. File.delete
        // returns false for a non-empty directory, and that result is ignored.
        File[] files = getFilesDir().listFiles();

        if (files.length > 0)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
    }

    /**
     * Both extras are checked independently: an intent carrying a ticket id and a shift id starts
     * both screens, ticket first. The ticket id must be non-empty, but the shift id only has to be
     * non-null.
     */
    private void handleFcmIntent(Intent intent)
    {
        String ticketOId = intent.getStringExtra(TICKET_OID);

        if (ticketOId != null && !"".equals(ticketOId))
        {
            Intent ticketActivity = new Intent(this, TicketActivity.class);
            ticketActivity.setFlags(16777216);
            // The ticket screen receives the id to search plus a flag marking that it was opened
            // from a push notification.
            ticketActivity.putExtra("TICKET_TO_SEARCH", ticketOId);
            ticketActivity.putExtra("FCM_TICKET", true);
            startActivity(ticketActivity);
        }

        String shiftOId = intent.getStringExtra(SHIFT_OID);

        if (shiftOId != null)
        {
            LoginManager.User loggedUser = LoginManager.getCurrentUser();

            // With no logged-in operator the shift extra is ignored silently; the ticket screen
            // above may already have been started.
            if (loggedUser == null) return;

            if (LoginManager.checkCurrentUserPermission(TypePermission.ShiftsControl, ObjectPermission.Read))
            {
                startActivity(new Intent(App.getInstance(), ShiftActivity.class));
            }
        }
    }

    private void getPlayService()
    {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Google's
     * fix-up dialog; any other error finishes this activity. Both failure paths return false, so
     * callers then also call getPlayService.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

            if (resultCode != ConnectionResult.SUCCESS)
            {
                if (apiAvailability.isUserResolvableError(resultCode))
                {
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
                }
                else
                {
                    finish();
                }

                return false;
            }

        return true;
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Services are stopped whenever the screen leaves the foreground, and the app preferences
        // are saved as part of the stop path in startServices.
        this.startServices(false);


    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Intent intent = this.getIntent();

        // A launch from a notification or tag carries extras. On that first resume the services
        // are stopped and not started, and the intent is cleared so the next resume takes the else
        // branch and starts them. For example, opening from a ticket notification stops the
        // services, TicketActivity comes to the front, and returning here starts them.
        if (intent != null && intent.getExtras() != null)
        {
            this.startServices(false);

            // Clearing the intent also means onStart no longer sees an NFC action on later
            // restarts.
            this.setIntent(null);
        }
        else
        {
            this.startServices(true);
        }

        if (!checkPlayServices())
        {
            getPlayService();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();


        Intent intent = this.getIntent();

        if (intent != null)
        {
            String action = intent.getAction();

            // Only NDEF and TECH discovery intents count as a tag launch, and only once per
            // instance because of startedByTag.
            if ((NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) && !this.startedByTag)
            {
                this.startedByTag = true;

                this.onTagRead(NfcLib.getTag(intent), NfcLib.getNdefMessages(intent));
            }
        }

        // Clears any pending request for a full synchronization each time the screen starts.
        SynchroService.markSynchroNeeded(false);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayUseLogoEnabled(false);

        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.main_drawer_layout);
        // onStart can run many times. The previous toggle is detached before a new one is made, so
        // the drawer does not collect stale listeners.
        if (this.drawerToggle != null) this.drawerLayout.removeDrawerListener(this.drawerToggle);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.main_drawerMenuOpen, R.string.main_drawerMenuClose);

        this.drawerLayout.addDrawerListener(drawerToggle);


        SessionExpiredService.stop(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after the first onStart, so drawerToggle already exists here.
        // syncState aligns the hamburger icon with whether the drawer is open.
        this.drawerToggle.syncState();

    }



    @Override
    protected void onRestart()
    {
        super.onRestart();

        //session expired?
        if(LoginManager.isSessionExpired())
            LoginManager.operatorLogout(this);

    }

    /**
     * Does not call super, so nothing is written to the bundle and a recreated activity rebuilds
     * its views and dialogs from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Preferences are saved on destroy as well as in each stop path of startServices.
        App.getInstance().saveAppPreferences();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = this.getMenuInflater();

        menuInflater.inflate(R.menu.menu_main_activity, menu);

        return true;
    }

    /**
     * Runs each time the options menu is prepared. Besides the options items, it also enables
     * drawer items based on Read permission only; updateUI sets the same items using permission
     * and STANDARD mode, and whichever of the two runs last decides their state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean ret = super.onPrepareOptionsMenu(menu);

        Menu navigationMenu = this.navigationView.getMenu();

        navigationMenu.findItem(R.id.main_menu_item_tickets).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read));

        navigationMenu.findItem(R.id.main_menu_item_task_plans).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read));

        navigationMenu.findItem(R.id.main_menu_item_daily_task).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read));

        navigationMenu.findItem(R.id.main_menu_item_daily_sequences).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.SequenceTaskPlan, ObjectPermission.Read));

        navigationMenu.findItem(R.id.main_menu_item_asset).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read));

        navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().setEnabled(LoginManager.getCurrentUser() != null);

        navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().findViewById(R.id.imgCreateTicket).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read));

        // The spare parts entry is always hidden from this screen.
        navigationMenu.findItem(R.id.main_menu_item_spare_parts).setVisible(false);

        navigationMenu.findItem(R.id.menu_main_item_activity_shifts)
                .setVisible(LoginManager.checkCurrentUserPermission(TypePermission.ShiftsControl, ObjectPermission.Read));


        menu.findItem(R.id.menu_main_executable_tasks).setEnabled(DomainManager.getDomain() != null);
        menu.findItem(R.id.menu_main_activity_logout).setEnabled(LoginManager.getCurrentUser() != null);
        // Visible and enabled only when a domain exists and that domain allows switching the login
        // method.
        menu.findItem(R.id.menu_main_login_type)
                .setVisible(DomainManager.getDomain() != null && DomainManager.getDomain().getChangeLoginTypeEnabled())
                .setEnabled(DomainManager.getDomain() != null && DomainManager.getDomain().getChangeLoginTypeEnabled());
        // Manual synchronization needs a logged-in operator, and stays disabled while the
        // preferences already mark a synchronization as required.
        menu.findItem(R.id.main_menu_activity_syncronize).setEnabled(LoginManager.getCurrentUser() != null && !App.getInstance().getAppPreferences().getSynchroRequired());

        menu.findItem(R.id.menu_main_activity_qr_code).setEnabled(LoginManager.getCurrentUser() != null);

        // Help download shows only when the app metadata sets showDownloadHelp. A missing key
        // means false.
        menu.findItem(R.id.menu_main_activity_help).setVisible(App.getInstance().getMetaData().getBoolean("showDownloadHelp", false));

        //group shown only to Lite mode operators
        navigationMenu.setGroupVisible(R.id.item_group_5, LoginManager.getCurrentUser() != null && LoginManager.getCurrentUser().userAppMode == AppMode.LITE);

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home button, which opens or closes the drawer, before any menu
        // id is checked.
        if(this.drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        switch(item.getItemId())
        {
            // The login method comes from the domain's login type when switching is off, or from
            // the client login type when switching is on. Any value other than Credentials starts
            // an NFC tag read; Credentials opens a dialog preset with the organization code.
            case R.id.menu_main_activity_login:
                DbDomain domain = DomainManager.getDomain();

                // No domain means the device is not activated, so login is ignored.
                if(domain == null) return true;

                if (!domain.getChangeLoginTypeEnabled())
                {
                    if (DomainManager.getDomain().getLoginType().getValue() != AppLoginType.Credentials.getValue())
                    {
                        LoginManager.readTag(this);
                    }
                    else
                    {
                        LoginCredentialRequiredDialog dialog = new LoginCredentialRequiredDialog();

                        dialog.setOrganizationCode(DomainManager.getDomain().getOrganizationCode());

                        dialog.show(this.getSupportFragmentManager(), "");



                    }
                }
                else
                {
                    if (domain.getClientLoginType().getValue() != AppLoginType.Credentials.getValue())
                    {
                        LoginManager.readTag(this);
                    }
                    else
                    {
                        LoginCredentialRequiredDialog dialog = new LoginCredentialRequiredDialog();

                        dialog.setOrganizationCode(DomainManager.getDomain().getOrganizationCode());

                        dialog.show(this.getSupportFragmentManager(), "");
                    }

                }

                return true;

            case R.id.menu_main_executable_tasks:
                final Intent intentTaskType = new Intent(App.getInstance(), TaskTypeActivity.class);

                this.startActivity(intentTaskType);
                return true;

            // The current domain is read before the database is recreated and then inserted again,
            // so the new database still holds the domain. The stored device PIN is cleared, and
            // the sync service is flagged to run a full synchronization.
            case R.id.main_menu_activity_syncronize:
                DbDomain currentDomain = DomainManager.getDomain();

                App.getInstance().recreateDatabase();
                App.getInstance().getDaoSession().getDbDomainDao().insert(currentDomain);

                DomainManager.setLastDevicePIN(null);

                SynchroService.markSynchroNeeded(true);
                return true;

            case R.id.menu_main_activity_logout:
                LoginManager.operatorLogout(this);
                return true;

            case R.id.menu_main_login_type:
                ChangeLoginMethodActionDialog changeLoginMethodActionDialog = new ChangeLoginMethodActionDialog();
                changeLoginMethodActionDialog.show(getSupportFragmentManager(), "");
                return true;

            case R.id.menu_main_activity_help:
                // Downloads the file at the metadata link, saves it as help.pdf and opens it. An
                // empty link is passed on unchanged when the key is absent.
                String helpLink=App.getInstance().getMetaData().getString("helpDownloadLink", "");

                new DownloadAndOpenFileFromURL(this, "", getString(R.string.wait), getString(R.string.loading))
                        .execute(helpLink,"help.pdf");
                return true;

            case R.id.menu_main_activity_qr_code:
                Intent qrScanner=new Intent(App.getInstance(),QRScannerActivity.class);


                // The scanner's result returns through onActivityResult under GET_QR_CODE. Using
                // break instead of return lets super handle the item as well.
                startActivityForResult(qrScanner,GET_QR_CODE);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array, for example when the request is cancelled, counts as not
        // granted. With results [GRANTED, DENIED] the loop stops at the second entry and the flag
        // stays false.
        boolean allPermissionsAssigned = grantResults.length > 0;

        for(int result : grantResults)
        {
            if(result != PackageManager.PERMISSION_GRANTED)
            {
                allPermissionsAssigned = false;

                break;
            }
        }

        if(!allPermissionsAssigned)
        {
            // Without every permission the app cannot continue: the dialog's button closes this
            // activity and every activity below it in the task.
            StaticDialog.showAlertDialog(this,
                    getString(R.string.information),
                    ResourcesLib.findStringByName(this, "app_terminate_no_permissions"),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finishAffinity();
                        }
                    });
        }
        else
        {
            // Services are not started here. They start on the next startServices call, which
            // happens on a later onResume or onPause.
            arePermissionRequested = true;
        }
    }

    /**
     * true starts the synchronization and location services; false saves preferences and stops
     * them. Either way the UI is then refreshed. The call is skipped entirely while permissions
     * are not yet all granted.
     */
    private void startServices(final boolean start)
    {
        if (this.arePermissionRequested)
        {
            new AsyncTask<MainActivity, Void, MainActivity>()
            {
                @Override
                protected MainActivity doInBackground(MainActivity... params)
                {
                    // Polls every 100 ms on the background thread until the flag is true, then
                    // hands the activity to onPostExecute.
                    while (!arePermissionRequested)
                    {
                        CommonsLib.sleep(100);
                    }

                    return params[0];
                }

                @Override
                protected void onPostExecute(MainActivity mainActivity)
                {
                    super.onPostExecute(mainActivity);

                    // onPostExecute runs on the main thread, so this 300 ms sleep pauses the UI
                    // before the services are switched.
                    CommonsLib.sleep(300);

                    if (start)
                    {
                        SynchroService.start();

                        LocationService.start(mainActivity);
                    }
                    else
                    {
                        App.getInstance().saveAppPreferences();

                        SynchroService.stop();

                        LocationService.stop(mainActivity);
                    }

                    updateUI();
                }

            }.execute(MainActivity.this);
        }
    }

    private void requestPermissions()
    {
        try
        {
            // Every permission declared in the manifest is requested, under request code 0. If all
            // of them are already granted, no request is made and the flag is set at once.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = pInfo.requestedPermissions;

            if (!checkPermissions(this, permissions))
            {
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
            else
            {
                arePermissionRequested = true;
            }
        }
        catch (Exception exception)
        {
            // Any failure reading the package info stops the app, because no permission state
            // could be determined.
            throw new RuntimeException("Cannot retrieve manifest permissions");
        }
    }

    /**
     * Returns false at the first permission not granted. Below Android M permissions are granted
     * at install time, so it returns true; a null context or a null list also returns true.
     */
    private boolean checkPermissions(Context context, String[] permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (context != null && permissions != null)
            {
                for (String permission : permissions)
                {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }


    /**
     * Redraws the status panel and the drawer entries from the current domain and operator.
     * Missing data shows the not-found or waiting labels, in a red style for organization and
     * contractor.
     */
    @Override
    public void updateUI()
    {
        String label;

        DbDomain domain = DomainManager.getDomain();



        label = ResourcesLib.findStringByName(this, "main_OrganizationNotFoundLabel");
        // Red small style marks a missing value; it is swapped for the normal style once a domain
        // exists.
        Integer organizationStyle = R.style.main_panel_text_small_red;

        if (domain != null)
        {
            label = domain.getOrganizationDescription();
            organizationStyle = R.style.main_panel_text;
        }

        ViewLib.updateTextViewByName(this, "txtViewOrganization", label, organizationStyle);

        label = ResourcesLib.findStringByName(this, "main_ContractorNotFoundLabel");
        Integer contractorStyle = R.style.main_panel_text_small_red;

        if (domain != null)
        {
            label = domain.getContractorDescription();
            contractorStyle = R.style.main_panel_text;
        }

        ViewLib.updateTextViewByName(this, "txtViewContractor", label, contractorStyle);

        label = ResourcesLib.findStringByName(this, "main_WaitingForActivationLabel");
        Integer deviceStyle = R.style.main_panel_application_info_blue;

        if (domain != null)
        {
            label = domain.getDeviceId();
            deviceStyle = R.style.main_panel_application_info_blue;
        }

        ViewLib.updateTextViewByName(this, "txtViewDevice", label, deviceStyle);


        // With no operator, the label is empty but still styled red.
        label = "";
        Integer operatorStyle = R.style.main_panel_text_small_red;

        if (LoginManager.getCurrentUser() != null)
        {
            label = LoginManager.getCurrentUser().description;
            operatorStyle = R.style.main_panel_text;
        }

        ViewLib.updateTextViewByName(this, "txtViewOperator", label, operatorStyle);


        ImageView imgOperatorLogged = (ImageView)ResourcesLib.findViewByName(this, "imgOperatorLogged");

        if (LoginManager.getCurrentUser() != null)
        {
            if (LoginManager.getCurrentUser().profilePicture != null)
            {
                imgOperatorLogged.setImageBitmap(LoginManager.getCurrentUser().profilePicture);
            }
            else
            {
                // An operator without a profile picture gets the default worker icon. With no
                // operator the image is made INVISIBLE rather than GONE, so the layout keeps its
                // space.
                imgOperatorLogged.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_worker, null));
            }

            imgOperatorLogged.setVisibility(View.VISIBLE);
        }
        else
        {
            imgOperatorLogged.setVisibility(View.INVISIBLE);
        }

        App app = App.getInstance();

        ViewLib.updateViewByName(this, "txtViewAppInfo", app.getApplicationName() + " v." + app.getApplicationVersion());

        Menu navigationMenu = this.navigationView.getMenu();


        if (LoginManager.getCurrentUser() != null)
        {
            // Looks up the in-progress activity stored for this operator's server id. unique
            // expects at most one matching row; no row leaves the label null.
            DbLiteActivity activity = App.getInstance().getDaoSession()
                    .getDbLiteActivityDao()
                    .queryBuilder()
                    .where(DbLiteActivityDao.Properties.OperatorServerOId.eq(LoginManager.getCurrentUser().serverOId))
                    .unique();

            String activityDescription = activity != null ? activity.getDescription() : null;

            ViewLib.updateViewByName(this, "txtViewActivityInProgress", activityDescription);


            // For a logged-in operator, each feature entry is shown and enabled only with Read
            // permission and STANDARD mode. The create-ticket action view instead needs Create
            // permission on tickets.
            navigationMenu.findItem(R.id.main_menu_item_tickets).setVisible(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_task_plans).setVisible(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_daily_task).setVisible(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_daily_sequences).setVisible(LoginManager.checkCurrentUserPermission(TypePermission.SequenceTaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_asset).setVisible(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().setVisibility(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Create) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD ? View.VISIBLE : View.GONE);

            navigationMenu.findItem(R.id.main_menu_item_tickets).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_task_plans).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_daily_task).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_daily_sequences).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.SequenceTaskPlan, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_asset).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Create) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().findViewById(R.id.imgCreateTicket).setEnabled(LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Create) && LoginManager.getCurrentUser().userAppMode == AppMode.STANDARD);


            //LITE MODE operator only
            navigationMenu.setGroupVisible(R.id.item_group_5, LoginManager.getCurrentUser().userAppMode == AppMode.LITE);

            navigationMenu.findItem(R.id.menu_main_item_activity_logout).setVisible(LoginManager.getCurrentUser().userAppMode == AppMode.LITE);
        }
        else
        {
            // Logged out: every feature entry stays visible but disabled, so the drawer keeps its
            // layout while offering nothing.
            navigationMenu.findItem(R.id.main_menu_item_tickets).setVisible(true);
            navigationMenu.findItem(R.id.main_menu_item_task_plans).setVisible(true);
            navigationMenu.findItem(R.id.main_menu_item_daily_task).setVisible(true);
            navigationMenu.findItem(R.id.main_menu_item_daily_sequences).setVisible(true);
            navigationMenu.findItem(R.id.main_menu_item_asset).setVisible(true);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().setVisibility(View.VISIBLE);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().findViewById(R.id.imgCreateTicket).setVisibility(View.VISIBLE);

            navigationMenu.findItem(R.id.main_menu_item_tickets).setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_task_plans).setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_daily_task).setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_daily_sequences).setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_asset).setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().setEnabled(false);
            navigationMenu.findItem(R.id.main_menu_item_tickets).getActionView().findViewById(R.id.imgCreateTicket).setEnabled(false);


            //LITE MODE
            navigationMenu.setGroupVisible(R.id.item_group_5, false);
        }

        // The summary counters are refreshed on every UI update.
        updateSummaryInformation();
    }



    /**
     * Shows ticket and today's-task counts from the last summary stored by DomainManager. Each
     * section needs its own Read permission. With permission but no stored summary, that section's
     * visibility is left as it was; for example, a STANDARD user with ticket Read and a null
     * summary keeps whatever the ticket section showed before.
     */
    public void updateSummaryInformation()
    {

        final SummaryInformationResponse summaryInformationResponse
                = DomainManager.getSummaryInformationResponse();

        LinearLayout ticketsLayout = (LinearLayout) findViewById(R.id.related_ticket_layout);
        LinearLayout taskPlanLayout = (LinearLayout) findViewById(R.id.today_act_layout);

        // Logged-out and non-STANDARD operators never see either summary section.
        if (LoginManager.getCurrentUser() == null || LoginManager.getCurrentUser().userAppMode != AppMode.STANDARD)
        {
            taskPlanLayout.setVisibility(View.GONE);
            ticketsLayout.setVisibility(View.GONE);

            return;
        }

        boolean ticketAvailable
                = LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read);


        if (ticketAvailable)
        {
            if(summaryInformationResponse != null)
            {
                ticketsLayout.setVisibility(View.VISIBLE);

                String takingInCharged = String.valueOf(summaryInformationResponse.takingInChargeTicketsCount);

                String suspended = String.valueOf(summaryInformationResponse.suspendedTicketsCount);

                String running = String.valueOf(summaryInformationResponse.executingTicketsCount);


                TextView textViewTakingInCharged = (TextView) findViewById(R.id.txtViewTakeInCharge);
                textViewTakingInCharged.setText(takingInCharged);

                TextView textViewSuspend = (TextView) findViewById(R.id.txtViewSuspended);
                textViewSuspend.setText(suspended);

                TextView textViewRunningActivity = (TextView) findViewById(R.id.txtViewRunningActivity);
                textViewRunningActivity.setText(running);
            }
        }
        else
        {
            ticketsLayout.setVisibility(View.GONE);
        }

        boolean taskPlansAvailable = LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read);

        if(taskPlansAvailable)
        {
            if(summaryInformationResponse != null)
            {
                taskPlanLayout.setVisibility(View.VISIBLE);

                long todayTaskCount=summaryInformationResponse.todayTasksCount;

                TextView textViewScheduledActivity = (TextView) findViewById(R.id.txtViewScheduledActivity);

                textViewScheduledActivity.setText(String.valueOf(todayTaskCount));
            }
        }
        else
        {
            taskPlanLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. Only with the drawer closed does it ask for
        // confirmation through the exit dialog, so the activity is never finished directly here.
        if (this.drawerLayout.isDrawerOpen(Gravity.START))
        {
            this.drawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            ExitAppDialog exitAppDialog = new ExitAppDialog();

            exitAppDialog.show(this.getSupportFragmentManager(), "");
        }
    }

    /**
     * Sets the sync icon's visibility and, when visible, picks the drawable for the status. The
     * synchronization drawable is the default for any status the switch does not list. Returns
     * early when hidden, so the drawable is not changed.
     */
    private void updateSyncroSpinner(Boolean visible, ISynchroReceiver.SynchroStatus syncroStatus)
    {
        ViewLib.updateViewByName(this, "imgViewSyncro", visible);

        if (!visible)
        {
            return;
        }

        int resourceId = ResourcesLib.findDrawableIdByName(this, "synchronization");

        switch (syncroStatus)
        {
            case started:
                resourceId = ResourcesLib.findDrawableIdByName(this, "ic_sync");
                break;

            case finished:
                resourceId = ResourcesLib.findDrawableIdByName(this, "synchronization");
                break;

            case error:
                resourceId = ResourcesLib.findDrawableIdByName(this, "synchronization_ban");
                break;

            case paused:
                resourceId = ResourcesLib.findDrawableIdByName(this, "ic_pause");
                break;
        }

        ViewLib.updateViewByName(this, "imgViewSyncro", resourceId);
    }

    @Override
    public void onSynchroServiceOnlineMode(boolean onlineMode)
    {
        // Shows the globe icon when the sync service reports online mode and the banned globe when
        // offline.
        int offlineResourceId = ResourcesLib.findDrawableIdByName(this, "globe_af_ban");
        int onlineResourceId = ResourcesLib.findDrawableIdByName(this, "globe_af");

        ViewLib.updateViewByName(this, "imgInternetConnection", onlineMode ? onlineResourceId : offlineResourceId);
    }

    @Override
    public void onSynchroServiceMessage(BaseWebApiResponse.Outcomes outcome, ExitCodes exitCode, String exitCodeMessage)
    {
        // Success and any outcome other than ActionRequired show a toast with the server message.
        // ActionRequired only reacts to LoginPinRequired, by asking for the device PIN; other
        // action codes produce nothing.
        if (outcome == BaseWebApiResponse.Outcomes.Success)
        {
            ViewLib.showInfoToast(App.getInstance().getString(R.string.success) + ": " + exitCodeMessage);
        }
        else if (outcome == BaseWebApiResponse.Outcomes.ActionRequired)
        {
            if  (exitCode == ExitCodes.LoginPinRequired)
            {
                DeviceLoginPinRequiredDialog deviceLoginPinRequiredDialog = new DeviceLoginPinRequiredDialog();
                deviceLoginPinRequiredDialog.show(this.getSupportFragmentManager(), "");
            }
        }
        else
        {
            ViewLib.showErrorToast(App.getInstance().getString(R.string.error) + ": " + exitCodeMessage);
        }
    }


    @Override
    public void onSynchroStatusChange(ISynchroReceiver.SynchroStatus syncroStatus)
    {
        // Stored statically before the UI is touched, so getSynchroStatus reflects the new status
        // even if redrawing fails.
        MainActivity.synchroStatus = syncroStatus;

        switch (syncroStatus)
        {
            // While a sync runs, the icon spins with the rotate animation. The view is looked up
            // by name and may be absent, so it is null-checked.
            case started:
                updateSyncroSpinner(true, syncroStatus);

                ImageView imgViewSyncro = (ImageView)ResourcesLib.findViewByName(this, "imgViewSyncro");

                if (imgViewSyncro != null)
                {
                    int animId = ResourcesLib.findAnimationIdByName(this, "rotate");

                    Animation translateAnimation = AnimationUtils.loadAnimation(this, animId);

                    imgViewSyncro.startAnimation(translateAnimation);
                }

                break;

            // Every non-running status stops the spin first and then sets the status icon.
            case finished:
            case error:
            case paused:
                imgViewSyncro = (ImageView)ResourcesLib.findViewByName(this, "imgViewSyncro");

                if (imgViewSyncro != null)
                {
                    imgViewSyncro.clearAnimation();
                }

                updateSyncroSpinner(true, syncroStatus);

                break;
        }

        // Redraws the whole panel after each status change, since a sync may have changed the
        // domain, the operator or the summary counts.
        this.updateUI();
    }

    @Override
    public void onSearchTagResult(String serialCode, Tag tag, TagActions nfcTag)
    {
        // A null serial code means the tag search found nothing usable.
        if (serialCode == null)
        {
            ViewLib.showLongToast(this.getString(R.string.unknown_tag));

            return;
        }

        switch (nfcTag)
        {
            // Only the login tag read is handled: its serial code logs the operator in. Other tag
            // actions are ignored.
            case LoginManager_ReadTag:
                LoginManager.operatorLogin(this, serialCode, null);

                break;
        }
    }

    @Override
    protected void onTagRead(Tag tag, NdefMessage[] ndefMessages)
    {
        // A tag with no readable UID is ignored without any message.
        String serialCode = this.getTagUid(tag, ndefMessages);

        if(serialCode == null) return;


        // The listener keeps the tag and serial code, so the asset screen can be given the
        // physical tag and the code when the asset is unknown.
        IWebApiTaskListener iWebApiTaskListener=new SearchResponseInstanceIWebApiTaskListener(this, tag, serialCode);

        String message = this.getString(R.string.wait);
        String title = this.getString(R.string.search_asset_request);
        BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();

        // The serial code is passed as the task's extra parameter and read back as
        // optionalParamenters[0] inside makeWebAPICall.
        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>>(this, iWebApiTaskListener,SearchResponseInstance.class, null, message,title,serialCode)
        {
            @Override
            public Call<SearchResponseInstance<SearchableByTag>> makeWebAPICall(WebApiService apiService,BaseWebApiRequest baseWebApiRequest, Object[] optionalParamenters)
            {



                String tagUid = (String) optionalParamenters[0];
                // -1 is sent as the operator id when nobody is logged in, so the search still runs
                // for an anonymous device.
                Long initialOIdActivity = new Long(-1);

                if (LoginManager.getCurrentUser() != null)
                    initialOIdActivity = LoginManager.getCurrentUser().serverOId;

                return apiService.SearchAssetByTagcode(baseWebApiRequest.getAuthInfo(), tagUid, initialOIdActivity);
            }
        }.execute(baseWebApiRequest);
    }

    private static final int POINT_SELECTION_REQUEST = 1000;
    /**
     * Request code matched in onActivityResult to pick out the QR scanner's reply.
     * QR_CODE_GENERATED is the extra under which the scanner returns the code.
     */
    private static final int GET_QR_CODE = 99;
    public static final String QR_CODE_GENERATED = "qr_result";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the request code and a non-null data intent are checked. The scanned text then goes
        // through the same asset search as an NFC tag, with no tag object attached.
        if (requestCode == GET_QR_CODE && data != null)
        {

            String qrCode =  (String) data.getSerializableExtra(QR_CODE_GENERATED);

            String message = getString(R.string.wait);
            String title = getString(R.string.search_asset_request);
            BaseWebApiRequest baseWebApiRequest = new BaseWebApiRequest();


            new WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>>(this
                    , new SearchResponseInstanceIWebApiTaskListener(this, null, qrCode)
                    , SearchResponseInstance.class
                    , null
                    , message, title
                    , qrCode)
            {
                @Override
                public Call<SearchResponseInstance<SearchableByTag>> makeWebAPICall(WebApiService apiService,BaseWebApiRequest baseWebApiRequest, Object[] optionalParamenters)
                {


                    String tagUid = (String) optionalParamenters[0];
                    Long initialOIdActivity = new Long(-1);

                    if (LoginManager.getCurrentUser() != null)
                        initialOIdActivity = LoginManager.getCurrentUser().serverOId;

                    return apiService.SearchAssetByTagcode(baseWebApiRequest.getAuthInfo(), tagUid, initialOIdActivity);
                }
            }.execute(baseWebApiRequest);

        }
    }


    /**
     * Returns null until the first onStart has looked up the drawer.
     */
    public DrawerLayout getDrawerLayout()
    {
        return this.drawerLayout;
    }


    /**
     * Static nested class, so it holds the activity only through the explicit field rather than as
     * an implicit outer reference. It turns an asset search reply into navigation to the asset
     * screen.
     */
    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<SearchableByTag>>
    {
        private final MainActivity mainActivity;

        Tag tag;

        String uid;

        public SearchResponseInstanceIWebApiTaskListener(MainActivity mainActivity, Tag tag, String uid)
        {
            this.mainActivity = mainActivity;

            this.tag = tag;

            this.uid = uid;
        }

        /**
         * A successful search always opens AssetActivity with the tag, which is null for QR codes.
         * A reply with SearchReturnedNoResults passes only the raw code as unrecognized. A found
         * asset is passed for detail. A result without an asset passes the code together with the
         * tag object the server returned. A failed search shows the server's message instead.
         */
        @Override

        public void onResult(SearchResponseInstance<SearchableByTag> responseInstance)

        {

            if(responseInstance.isSuccess())

            {

                Intent intent = new Intent(App.getInstance(), AssetActivity.class);

                intent.putExtra("TAG_READ", this.tag);



                // The exit code is checked before result is read, so a no-results reply never
                // touches the result.
                if(responseInstance.exitCode != null && responseInstance.exitCode.equals(ExitCodes.SearchReturnedNoResults))

                {

                    intent.putExtra("UNRECOGNIZED_TAG", uid);

                }

                else

                {

                    if (responseInstance.result.getAsset() != null)

                    {

                        intent.putExtra("ASSET_TO_DETAIL", responseInstance.result.getAsset());

                    }

                    else

                    {

                        intent.putExtra("UNRECOGNIZED_TAG", uid);

                        // The server may know the tag without an asset linked to it; that tag goes
                        // along so the asset screen can still use it.
                        intent.putExtra("NAVIGATION_TAG", responseInstance.result.getTag());

                    }

                }



                this.mainActivity.startActivity(intent);

            }

            else

            {

                ViewLib.showErrorToast(responseInstance.exitCodeMessage);

            }

        }
    }

}
