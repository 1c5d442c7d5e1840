/*
 * Shows the summary page of one asset: the options menu, the header with its status colour,
 * counters for bill of materials, tasks and tickets, and short task and ticket lists. The asset is
 * held in contentData, which is set from outside through setContentData or restored from the saved
 * state in onCreate, and is only read when the menu and the view are built. Most parts are shown
 * only for a logged-in user in STANDARD app mode with the right read or write permission, so one
 * asset can give quite different screens per user. Tapping a task starts or stops it, first
 * through an NFC tag search when the asset needs one. Tapping a ticket loads a checklist template
 * from the web API and opens the checklist screen. The host activity is cast to WorkareaActivity,
 * AssetActivity and BaseActivity, so it must be all three.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.OutOfOrderNoteDialog;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.AssetDetailFragment;
import com.selrolix.itouchbase.activities.asset.dialog.ChangeAssetStatusActionDialog;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.location.LocationPointActivity;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.activities.tagNavigation.TagNavigationActivity;
import com.selrolix.itouchbase.database.DbLiteActivity;
import com.selrolix.itouchbase.database.DbLiteActivityDao;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskTypeTicket;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.synchro.ISynchroReceiver;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public final class SummaryPageFragment extends Fragment {

  /**
   * Bundle key that onSaveInstanceState writes contentData under and onCreate reads it back from.
   */
  private static final String SELECTED_ASSET = "SELECTED_ASSET";
  /**
   * Layout names looked up at runtime by ResourcesLib; each one, plus an underscore, is also the
   * prefix handed to the matching row view updater below.
   */
  private static final String ASSET_TASK_LITE = "asset_task_lite_detail";
  private static final String ASSET_TICKET_LITE = "asset_ticket_lite_detail";
  /**
   * Drawable names for the icon background, resolved by name: red for Dismissed, yellow for
   * OutOfService, blue for any other initialized status, gray for Uninitialized.
   */
  private static final String BG_MENU_PANEL_BLUE_BUTTON   = "bg_menu_panel_blue_button";
  private static final String BG_MENU_PANEL_GRAY_BUTTON   = "bg_menu_panel_gray_button";
  private static final String BG_MENU_PANEL_GREEN_BUTTON  = "bg_menu_panel_green_button";
  private static final String BG_MENU_PANEL_RED_BUTTON    = "bg_menu_panel_red_button";
  private static final String BG_MENU_PANEL_YELLOW_BUTTON = "bg_menu_panel_yellow_button";

  public static final String GPS_PROGRESS_DIALOG_TAG = "GPS_PROGRESS";

  /**
   * Asset shown by this page; while it is null the menu gets no items and the inflated layout is
   * left as it is.
   */
  Asset contentData = null;

  public Asset getContentData() {
    return contentData;
  }

  /**
   * Only stores the asset; views already built are not refreshed, so this has to be called before
   * onCreateView for the page to show it.
   */
  public void setContentData(Asset contentData) {
    this.contentData = contentData;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated fragment does not get setContentData called again, so the asset saved by
    // onSaveInstanceState is what brings the page back.
    if(savedInstanceState != null) {
      contentData = (Asset) savedInstanceState.getSerializable(SELECTED_ASSET);
    }
    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
    // invoked.
    setHasOptionsMenu(true);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // No items are added unless there is a current user in STANDARD mode and an asset to show; the
    // bottom toolbar is still hidden below in every case.
    if (LoginManager.getCurrentUser() != null) {
      if (LoginManager.getCurrentUser().userAppMode == Enums.AppMode.STANDARD) {
        if (contentData != null) {
          // Running menu order for items after the first. For an Active asset with write
          // permission: dismiss gets the fixed order 2 and order becomes 2, out of order gets 3,
          // GPS map 4 and tag navigation, if shown, 5. For an Uninitialized asset the tag item has
          // the fixed order 1 and GPS map gets 2.
          int order = 1;
          if (LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Write)) {
            // Dismissing is offered only from OutOfService or Active.
            if (contentData.getStatus() == AssetStatus.OutOfService || contentData.getStatus() == AssetStatus.Active) {
              MenuItem dismiss = menu.add(Menu.NONE, R.id.dismiss_asset_tag, 2, R.string.dismiss_asset);
              dismiss.setIcon(R.drawable.ic_dismiss_asset);

              dismiss.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              order++;
            }
            // Offers the status changes that make sense from the current status: Dismissed can go
            // to out of order or active, OutOfService back to active, Active to out of order, and
            // Uninitialized gets the tag action instead.
            switch (contentData.getStatus()) {
              case Dismissed:
                MenuItem outoforder = menu.add(Menu.NONE, R.id.outoforder_asset, ++order, R.string.outoforder_asset);
                outoforder.setIcon(R.drawable.ic_action_outoforder);
                outoforder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                MenuItem active = menu.add(Menu.NONE, R.id.active_asset, ++order, R.string.active_asset);
                active.setIcon(R.drawable.ic_action_active);
                active.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
              case OutOfService:
                MenuItem active2 = menu.add(Menu.NONE, R.id.active_asset, ++order, R.string.active_asset);
                active2.setIcon(R.drawable.ic_action_active);
                active2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
              case Active:
                MenuItem outoforder2 = menu.add(Menu.NONE, R.id.outoforder_asset, ++order, R.string.outoforder_asset);
                outoforder2.setIcon(R.drawable.ic_action_outoforder);
                outoforder2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
              case Uninitialized:
                MenuItem tagItem = menu.add(Menu.NONE, R.id.asset_main_tag_action, 1, R.string.asset_tag);
                tagItem.setIcon(R.drawable.ic_action_tag);
                tagItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
              default:
                break;
            }
            // GPS map item is added for every status, but only with asset write permission.
            MenuItem item = menu.add(Menu.NONE, R.id.asset_main_mapGps, ++order, R.string.menu_set_gps_map);
            item.setIcon(R.drawable.ic_action_map_gps);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          }
          // Tag navigation needs the domain's tag localization switched on and both a location
          // point and a spatial coordinate, and unlike the items above it does not need write
          // permission.
          if(DomainManager.getDomain().getTagLocalizationEnabled() && contentData.getLocationPoint() !=null && contentData.getSpatialCoordinate() != null){
            MenuItem item = menu.add(Menu.NONE, R.id.asset_navigate_tag, ++order, R.string.menu_navigate_tag);
            item.setIcon(R.drawable.tag_navigate);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          }
        }
      }
    }
    // Hides the activity's bottom toolbar every time the menu is built, even when no item was
    // added.
    Toolbar mActionBarContextual = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
    mActionBarContextual.setVisibility(View.GONE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Each handled id returns true so the event is consumed; startActivityForResult is called on
    // the activity, so the results for request codes 1018, 1020 and 2408 arrive in the host
    // activity's onActivityResult, not in this fragment.
    if (id == R.id.asset_main_tag_action) {
      Intent i = new Intent(App.getInstance(), AssetActivity.class);
      i.putExtra("OBJECT_SELECTABLE", true);
      getActivity().startActivityForResult(i, 1018);
      return true;
    } else if (id == R.id.asset_main_mapGps) {
      // Changing the GPS position is blocked with a toast until synchronization has finished, and
      // the tap still counts as handled.
      if (MainActivity.getSynchroStatus() != ISynchroReceiver.SynchroStatus.finished) {
        ViewLib.showLongToast(getString(R.string.waitSynchro));
        return true;
      }
      Intent i = new Intent(App.getInstance(), LocationPointActivity.class);
      // An Uninitialized asset takes its position from its navigation tag. Location and coordinate
      // are sent only when the tag has a server OId, and the coordinate is built from the tag's
      // latitude and longitude with the current time.
      if (contentData.getStatus() == AssetStatus.Uninitialized) {
        if (contentData.getNavigationTag().getServerOId() != null) {
          i.putExtra("locationPoint", contentData.getNavigationTag().getLocation());
          i.putExtra("spatial_coordinate", new GpsLocation(new Date(System.currentTimeMillis()), contentData.getNavigationTag().getLatitude(), contentData.getNavigationTag().getLongitude()));
        }
        i.putExtra("orientation", contentData.getNavigationTag().getOrientation());
        i.putExtra("tagPresent", true);
      } else {
        // An initialized asset sends its own location and coordinate; orientation comes from the
        // navigation tag when there is one, otherwise NotAvailable, and tagPresent tells the map
        // screen which case applies.
        i.putExtra("locationPoint", contentData.getLocationPoint());
        i.putExtra("spatial_coordinate", contentData.getSpatialCoordinate());
        if (contentData.getNavigationTag() != null) {
          i.putExtra("orientation", contentData.getNavigationTag().getOrientation());
          i.putExtra("tagPresent", true);
        }else{
          i.putExtra("orientation", TagOrientation.NotAvailable);
          i.putExtra("tagPresent", false);
        }
      }
      getActivity().startActivityForResult(i, 1020);
      return true;
    } else if (id == R.id.dismiss_asset_tag) {

      // Dismiss and activate share the same confirmation dialog, which is told its title and
      // target status; out of order uses a separate note dialog.
      ChangeAssetStatusActionDialog dialog = new ChangeAssetStatusActionDialog();
      dialog.setTitleById(R.string.confirm_dismiss_asset);
      dialog.setTarget(AssetStatus.Dismissed);
      dialog.show(getActivity().getSupportFragmentManager(), "");
      return true;
    } else if (id == R.id.outoforder_asset) {
      OutOfOrderNoteDialog noteDialog = new OutOfOrderNoteDialog();
      noteDialog.show(getActivity().getSupportFragmentManager(), "");
      return true;
    } else if (id == R.id.active_asset) {
      ChangeAssetStatusActionDialog dialogActive = new ChangeAssetStatusActionDialog();
      dialogActive.setTitleById(R.string.confirm_active_asset);
      dialogActive.setTarget(AssetStatus.Active);
      dialogActive.show(getActivity().getSupportFragmentManager(), "");
      return true;
    }else if(id == R.id.asset_navigate_tag){
      Intent i = new Intent(App.getInstance(), TagNavigationActivity.class);
      i.putExtra("image", contentData.getAssetImage());
      i.putExtra("locationPoint", contentData.getLocationPoint());
      // The full location is read from the local database by the server OId of the asset's
      // location point and cast to DbLocation so it can travel as an extra.
      i.putExtra("location", (DbLocation)DbLocationEx.getInstance().getByServerOId(contentData.getLocationPoint().getLocationServerOId()));
      i.putExtra("spatial_coordinate", contentData.getSpatialCoordinate());
      getActivity().startActivity(i);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.asset_detail_summary, container, false);

    popolateView(root);

    return root;
  }

  /**
   * Fills the summary from contentData. Every section is gated by nested checks on the current
   * user, the permissions and STANDARD mode, and what a check turns down is hidden with GONE.
   */
  private void popolateView(ViewGroup root) {

    // Initialize record values
    ImageView imgAreaIcon = (ImageView) root.findViewById(R.id.asset_detail_asset_icon);
    // With no asset the layout stays exactly as inflated.
    if (contentData != null) {
      if (contentData.getStatus() == AssetStatus.Uninitialized) {
        drawUninitializedAsset(root);
      } else {

        if (this.contentData.getStatus() == AssetStatus.Dismissed) {
          imgAreaIcon.setBackgroundResource(ResourcesLib.findDrawableIdByName(getActivity(), BG_MENU_PANEL_RED_BUTTON));
        } else if (this.contentData.getStatus() == AssetStatus.OutOfService) {
          imgAreaIcon.setBackgroundResource(ResourcesLib.findDrawableIdByName(getActivity(), BG_MENU_PANEL_YELLOW_BUTTON));
        }else {
          imgAreaIcon.setBackgroundResource(ResourcesLib.findDrawableIdByName(getActivity(), BG_MENU_PANEL_BLUE_BUTTON));
        }
        // The main tag row is only for uninitialized assets, so it is hidden here.
        View ll_main_tag = root.findViewById(R.id.container_asset_detail_LL_main_tag);
        ll_main_tag.setVisibility(View.GONE);


        ((TextView) root.findViewById(R.id.asset_detail_asset_message)).setText(contentData.getDescription());
        ((TextView) root.findViewById(R.id.asset_detail_asset_code)).setText(contentData.getCode());
        if (contentData.getAssetType() != null) {
          ((TextView) root.findViewById(R.id.asset_detail_asset_type)).setText(contentData.getAssetType().getDescription());
        }

        ((TextView) root.findViewById(R.id.asset_detail_asset_state)).setText(ResourcesLib.findStringByName(getActivity(), "asset_status_" + contentData.getStatus().getValue()));

        View assetInfoContainer = root.findViewById(R.id.container_asset_detail_LL_asset_info);
        assetInfoContainer.setVisibility(View.VISIBLE);

        // With no current user the else branch at the end hides the bill of materials, task and
        // ticket sections.
        if (LoginManager.getCurrentUser() != null) {
          if (LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read)) {
            if (LoginManager.getCurrentUser().userAppMode == Enums.AppMode.STANDARD) {
              // The info row opens the inner detail page only for users with asset read permission
              // in STANDARD mode; for other users the row is shown but does nothing when tapped.
              assetInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AssetInnerDetailFragment descriptionDetailFragment = new AssetInnerDetailFragment();

                  ((WorkareaActivity) getActivity()).showExtraFragment(descriptionDetailFragment);
                }
              });
            }
          }

          //BOM
          View billOfMaterialContainer = root.findViewById(R.id.container_asset_detail_LL_billofmaterial);
          // The three counter sections need asset read permission and STANDARD mode; otherwise all
          // of them are hidden in the else branch below.
          if (LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read)
                  && LoginManager.getCurrentUser().userAppMode == Enums.AppMode.STANDARD) {
            // The bill of materials row is shown only for assets that are part of one.
            if (contentData.isBOMPart() && LoginManager.getCurrentUser() != null) {
              billOfMaterialContainer.setVisibility(View.VISIBLE);
              billOfMaterialContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  BomFragment bomFragment = new BomFragment();
                  bomFragment.setAssetTree(contentData);

                  ((WorkareaActivity) getActivity()).showExtraFragment(bomFragment);
                }
              });
            } else {
              billOfMaterialContainer.setVisibility(View.GONE);
            }

            //task
            View taskContainer = root.findViewById(R.id.container_asset_detail_LL_task);
            if (LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read)
                    && LoginManager.getCurrentUser().userAppMode == Enums.AppMode.STANDARD) {

              taskContainer.setVisibility(View.VISIBLE);
              taskContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The task row does not open a new screen; it switches the parent ViewPager to
                  // the tasks page whose index the AssetDetailFragment reports.
                  AssetDetailFragment areaDetailFragment = (AssetDetailFragment) ((WorkareaActivity) getActivity()).getWorkareaDetailFragment();
                  ViewPager m_viewPager = (ViewPager) getActivity().findViewById(R.id.asset_detail_viewPager);
                  m_viewPager.setCurrentItem(areaDetailFragment.getTasksViewPagerItem());
                }
              });

              ((TextView) root.findViewById(R.id.asset_detail_task_number)).setText(contentData.getTasksToExecuteCount(((AssetActivity)getActivity()).isOnlyInRangeTask()) + "");

              // The suspended row is made visible only when there are suspended tasks; otherwise
              // it keeps its visibility from the layout.
              if (contentData.getTasksSuspendedCount() > 0) {
                root.findViewById(R.id.container_asset_detail_LL_task_suspended).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.asset_detail_task_suspended_number)).setText(contentData.getTasksSuspendedCount() + "");
              }
            } else {
              taskContainer.setVisibility(View.GONE);
            }

            if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read)
                    && LoginManager.getCurrentUser().userAppMode == Enums.AppMode.STANDARD) {
              View ticketContainer = root.findViewById(R.id.container_asset_detail_LL_tickets);
              ticketContainer.setVisibility(View.VISIBLE);
              ticketContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AssetDetailFragment areaDetailFragment = (AssetDetailFragment) ((WorkareaActivity) getActivity()).getWorkareaDetailFragment();
                  ViewPager m_viewPager = (ViewPager) getActivity().findViewById(R.id.asset_detail_viewPager);
                  // Same as the task row, but jumps to the ticket page of the pager.
                  m_viewPager.setCurrentItem(areaDetailFragment.getTicketViewPagerItem());
                }
              });
              ((TextView) root.findViewById(R.id.asset_detail_tickets_message)).setText(contentData.getOpenTicketCount() + "");
            } else {
              root.findViewById(R.id.container_asset_detail_LL_tickets).setVisibility(View.GONE);
            }
          } else {
            root.findViewById(R.id.container_asset_detail_LL_task).setVisibility(View.GONE);
            root.findViewById(R.id.container_asset_detail_LL_tickets).setVisibility(View.GONE);
            billOfMaterialContainer.setVisibility(View.GONE);
          }

          //TASK PANEL
          ListView mTasks = (ListView) root.findViewById(R.id.lite_task_list);
          // The layout id is resolved once and the variable is reused for the ticket list below.
          int mainLayout = ResourcesLib.findLayoutIdByName(getActivity(), ASSET_TASK_LITE);
          // Read permission shows the task list; only write permission makes its rows clickable,
          // so read-only users can see tasks but not start or stop them.
          if (LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Read)) {
            TaskLiteRowViewUpdater updater = new TaskLiteRowViewUpdater();
            mTasks.setAdapter(new DetailRowArrayAdapter(mTasks.getContext(), 0, 0, contentData.getTasksToWork(), mainLayout, updater));

            if (LoginManager.checkCurrentUserPermission(TypePermission.TaskPlan, ObjectPermission.Write)) {
              mTasks.setOnItemClickListener(new TaskItemClickListener());
            }
          } else {
            // Hidden a second time here because the list needs only TaskPlan read permission,
            // while the check above also needs asset read permission and STANDARD mode.
            root.findViewById(R.id.container_asset_detail_LL_task).setVisibility(View.GONE);
          }


          //TICKET PANEL
          if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Read)
                  && contentData.getAssetType() != null) {
            ListView mTicket = (ListView) root.findViewById(R.id.lite_ticket_list);
            mainLayout = ResourcesLib.findLayoutIdByName(getActivity(), ASSET_TICKET_LITE);
            TicketLiteRowViewUpdater ticketUpdater = new TicketLiteRowViewUpdater();
            mTicket.setAdapter(new DetailRowArrayAdapter(mTasks.getContext(), 0, 0, contentData.getAssetType().getTaskTypeOpenTickets(), mainLayout, ticketUpdater));
            if (LoginManager.checkCurrentUserPermission(TypePermission.Ticket, ObjectPermission.Write)) {
              if (contentData.getAssetType() != null) {
                mTicket.setOnItemClickListener(new TicketOnItemClickListener());
              }
            }
          } else {
            // Only the list is hidden here; the ticket counter row is handled by the checks above.
            root.findViewById(R.id.lite_ticket_list).setVisibility(View.GONE);
          }

        } else {
          root.findViewById(R.id.container_asset_detail_LL_billofmaterial).setVisibility(View.GONE);
          root.findViewById(R.id.container_asset_detail_LL_task).setVisibility(View.GONE);
          root.findViewById(R.id.container_asset_detail_LL_tickets).setVisibility(View.GONE);
        }


      }


    }
  }

  /**
   * Draws an asset that has no status yet: gray icon, the main tag row with the tag code, or a
   * placeholder when the code is null or empty, and none of the counter sections. The asset info
   * row is not made visible on this path.
   */
  private void drawUninitializedAsset(ViewGroup root) {
    ImageView imgAreaIcon = (ImageView) root.findViewById(R.id.asset_detail_asset_icon);
    imgAreaIcon.setBackgroundResource(ResourcesLib.findDrawableIdByName(getActivity(), BG_MENU_PANEL_GRAY_BUTTON));

    View ll_main_tag = root.findViewById(R.id.container_asset_detail_LL_main_tag);
    ll_main_tag.setVisibility(View.VISIBLE);

    if (contentData.getTagCode() != null && !contentData.getTagCode().equals("")) {
      ((TextView) root.findViewById(R.id.asset_detail_main_tag)).setText(contentData.getTagCode());
    } else {
      ((TextView) root.findViewById(R.id.asset_detail_main_tag)).setText(R.string.asset_no_tag);
    }

    root.findViewById(R.id.container_asset_detail_LL_billofmaterial).setVisibility(View.GONE);
    root.findViewById(R.id.container_asset_detail_LL_task).setVisibility(View.GONE);
    root.findViewById(R.id.container_asset_detail_LL_tickets).setVisibility(View.GONE);
  }


  /**
   * Whether a tap starts or stops a task is decided by its start execution date: null means not
   * started yet, so the tap starts it.
   */
  private class TaskItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(
            AdapterView<?> adapter,
            final View v,
            int position,
            long arg) {


      Task selectedFromList = (Task) (adapter.getItemAtPosition(position));
      final AssetActivity assetActivity = (AssetActivity) getActivity();

      if (selectedFromList.getStartExecutionDate() == null) {

        // Looks for a lite activity row of the current operator; one found means this operator
        // already has a task running, so no second task can be started and a toast is shown.
        // unique() expects at most one such row.
        DbLiteActivity dbLiteFound = App.getInstance().getDaoSession().getDbLiteActivityDao().queryBuilder().where(DbLiteActivityDao.Properties.OperatorServerOId.eq(LoginManager.getCurrentUser().serverOId)).unique();
        if (dbLiteFound == null) {
          // A tagged asset, or one needing tag interaction, must have its NFC tag read before the
          // task starts. The task is stored on the activity first so that the tag-read result
          // knows which task to start.
          if (assetActivity.getContentData().isTagged() || assetActivity.getContentData().isTagInteraction()) {
            assetActivity.setCurrentTask(selectedFromList);
            StandardNfcSearchTagHandler<AssetActivity> tagHandler = new StandardNfcSearchTagHandler<>();
            tagHandler.searchTag(assetActivity, TagActions.CheckListActivity_ReadTagForStartingActivity);
          }else{
            assetActivity.startActivityWithoutChecklist(selectedFromList, null);
          }
        } else {
          Toast.makeText(assetActivity, assetActivity.getString(R.string.another_task_alreadyStarted), Toast.LENGTH_LONG).show();
        }
      } else {
        // Stopping does not look at the lite activity table; it only asks for the tag read when
        // the asset needs it.
        if (assetActivity.getContentData().isTagged() || assetActivity.getContentData().isTagInteraction()) {
          assetActivity.setCurrentTask(selectedFromList);
          StandardNfcSearchTagHandler<AssetActivity> tagHandler = new StandardNfcSearchTagHandler<>();
          tagHandler.searchTag(assetActivity,TagActions.CheckListActivity_ReadTagForStoppingActivity);
        }else{
          assetActivity.stopActivityWithoutChecklist(selectedFromList, null);
        }
      }
    }
  }

  /**
   * Builds the value map for one task row under the keys description and icon, with the layout
   * name plus underscore passed as prefix. A task titled Pump check that has not started gets
   * "Pump check : " followed by the task_start string and the icon name ic_play; a started one
   * gets the task_end string and ic_stop.
   */
  static class TaskLiteRowViewUpdater extends RowViewUpdaterSupport<Task> {

    private static final String DESCRIPTION = "description";

    private static final String ICON = "icon";

    public TaskLiteRowViewUpdater() {
      super(ASSET_TASK_LITE + "_");
    }

    @Override
    protected Map<String, Object> getValues(Task item) {

      Map<String, Object> values = new HashMap<>();
      values.put(DESCRIPTION, item.getTitle() + " : " + (item.getStartExecutionDate()!=null? App.getInstance().getString(R.string.task_end) : App.getInstance().getString(R.string.task_start)));
      values.put(ICON,(item.getStartExecutionDate()!=null? "ic_stop" : "ic_play")) ;

      return values;
    }

  }

  /**
   * Builds one ticket row: the ticket type's description with the task_open_ticket string appended
   * directly, with no separator added in between.
   */
  static class TicketLiteRowViewUpdater extends RowViewUpdaterSupport<TaskTypeTicket> {

    private static final String DESCRIPTION = "description";

    public TicketLiteRowViewUpdater() {
      super(ASSET_TICKET_LITE + "_");
    }

    @Override
    protected Map<String, Object> getValues(TaskTypeTicket item) {

      Map<String, Object> values = new HashMap<>();
      values.put(DESCRIPTION, item.getDescription() + App.getInstance().getString(R.string.task_open_ticket));

      return values;
    }

  }


  /**
   * Tapping an open ticket type fetches its checklist template from the web API and, on success,
   * opens ChecklistActivity in ASSET_TICKET mode with request code 2408.
   */
  private class TicketOnItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(
            AdapterView<?> adapter,
            final View v,
            int position,
            long arg) {
      final TaskTypeTicket selectedFromList = (TaskTypeTicket) (adapter.getItemAtPosition(position));

      IWebApiTaskListener<SearchResponseInstance<Checklist>> listener = new IWebApiTaskListener<SearchResponseInstance<Checklist>>() {
        @Override
        public void onResult(SearchResponseInstance<Checklist> result) {
          if (result.isSuccess()) {
            Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
            Checklist item = result.result;
            item.populateChecklistTemplate();
            intent.putExtra("CHECKLIST_INFO", item);
            intent.putExtra("REFERRED_ASSET", contentData);
            // A fresh Task carries the ids the checklist screen needs: checklist OId and revision
            // from the ticket type, the ticket type's server OId as task type, and the ticket
            // type's id as the task's own server OId.
            Task currentTask = new Task();
            currentTask.setCheckListServerOId(selectedFromList.getCheckListOId());
            currentTask.setCheckListRevision(selectedFromList.getCheckListRevision());
            currentTask.setTaskTypeServerOId(selectedFromList.getServerOId());
            currentTask.setServerOId(selectedFromList.getId());

            intent.putExtra("SELECTED_TASK", currentTask);
            intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.ASSET_TICKET);

            // The response arrives later, so the fragment may no longer be attached; then nothing
            // is started.
            if (getActivity() != null) {
              AssetDetailFragment areaDetailFragment = (AssetDetailFragment) ((WorkareaActivity) getActivity()).getWorkareaDetailFragment();

              areaDetailFragment.setCurrentViewPagerItem(areaDetailFragment.getCurrentViewPagerItem());
              getActivity().startActivityForResult(intent, 2408);
            }
          } else {
            // On failure the server's exit message is shown and no screen opens.
            ViewLib.showErrorToast(result.exitCodeMessage);
          }

        }
      };

      // The last constructor argument, the ticket type's server OId, comes back as param[0] in
      // makeWebAPICall and is cast to Long there; the two strings are the wait title and loading
      // message.
      WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> loginTask = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(
              (BaseActivity) getActivity(),
              listener,
              SearchResponseInstance.class,
              null,
              getString(R.string.wait),
              getString(R.string.loading),
              selectedFromList.getServerOId()) {

        @Override
        public Call<SearchResponseInstance<Checklist>> makeWebAPICall(
                WebApiService service,
                BaseWebApiRequest baseWebApiRequest,
                Object[] param) {
          // The auth info for the search is taken from the request passed to execute.
          return service.SearchChecklistTemplateByTaskTypeOId(baseWebApiRequest.getAuthInfo(), (Long) param[0]);
        }
      };

      // Runs the call asynchronously; the listener above handles both outcomes.
      loginTask.execute(new BaseWebApiRequest());
    }
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // putSerializable requires Asset to be Serializable; this is the value onCreate restores after
    // the fragment is recreated.
    outState.putSerializable(SELECTED_ASSET, contentData);
  }

}
