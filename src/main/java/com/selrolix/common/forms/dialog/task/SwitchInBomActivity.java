/*
 * Lets the user pick an old and a new asset by NFC tag scans and, after a server check against a
 * parent asset, returns the three choices packed into a dynamic property. The parent asset and the
 * property arrive as intent extras, or from saved state after recreation. Each scan runs a
 * tag-code search, and the scan's tag action chooses the listener that stores the found asset in
 * oldAsset or newAsset and fills the matching "from" or "to" views. The toolbar action sends the
 * three server ids to CheckSwitchableAssets. On success the ids are written into the property,
 * which is returned with RESULT_OK and the activity finishes.
 */
package com.selrolix.common.forms.dialog.task;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SwitchInBomActivity extends BaseActivity implements ISearchTagListener<TagActions>, Toolbar.OnMenuItemClickListener {
    public static final int SWITCH_COMPONENT = 1106;
    public static final String DYNAMIC_PROPERTY = "DYNAMIC_PROPERTY";
    public static final String PARENT_ASSET = "PARENT_ASSET";
    /**
     * These keys name the Bundle entries, and they are also the values that tag each
     * PredefinedValue in the returned list. Renaming one changes what the caller reads.
     */
    private static final String OLD_ASSET = "OLD_ASSET";
    private static final String NEW_ASSET = "NEW_ASSET";
    /**
     * Supplied by the caller. It is used without a null check when the switch is requested and
     * when the result is built.
     */
    private Asset parentAsset;
    /**
     * Stays null until an old-component scan succeeds; the switch is refused while it is null.
     */
    private Asset oldAsset;
    private Asset newAsset;
    /**
     * The property handed in by the caller. It is filled in place and sent back under
     * DYNAMIC_PROPERTY.
     */
    private DynamicPropertyInstance result;

    /**
     * Handles the search for the old component. It writes straight into the activity's fields and
     * "from" views, so it keeps a reference to the activity until the task reports back.
     */
    private static class SearchAssetInBomResponseListener implements IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> {
        SwitchInBomActivity activity;

        public SearchAssetInBomResponseListener(SwitchInBomActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(SearchResponseInstance<SearchableByTag> asset) {

            // A successful response can still carry no asset, so both checks must pass before the
            // asset is dereferenced. On failure oldAsset keeps any earlier pick.
            if (asset.isSuccess() && asset.result.getAsset() != null) {

                Asset foundAsset = asset.result.getAsset();
                activity.oldAsset = foundAsset;

                TextView asset_from_detail_asset_message = (TextView) activity.findViewById(R.id.asset_from_detail_asset_message);
                asset_from_detail_asset_message.setText(activity.oldAsset.getDescription());

                TextView asset_from_detail_asset_code = (TextView) activity.findViewById(R.id.asset_from_detail_asset_code);
                asset_from_detail_asset_code.setText(activity.oldAsset.getCode());

                TextView asset_from_detail_asset_state = (TextView) activity.findViewById(R.id.asset_from_detail_asset_state);
                // The status text is looked up by a resource name built from the status value: a
                // value of 2 looks up "asset_status_2".
                asset_from_detail_asset_state.setText(ResourcesLib.findStringByName(activity, "asset_status_" + activity.oldAsset.getStatus().getValue()));

                // The asset type is optional; without one, the type view is cleared.
                TextView asset_from_detail_asset_type = (TextView) activity.findViewById(R.id.asset_from_detail_asset_type);
                if (activity.oldAsset.getAssetType() != null) {
                    asset_from_detail_asset_type.setText(activity.oldAsset.getAssetType().getDescription());
                } else {
                    asset_from_detail_asset_type.setText("");
                }

            } else {

                ViewLib.showErrorToast(activity.getResources().getString(R.string.searchReturnedNoResults));

            }
        }
    }

    /**
     * Mirror of the old-component listener for the new component. It differs only in the field it
     * sets and the "to" view ids, so a change to one usually belongs in both.
     */
    private static class SearchAssetResponseListener implements IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> {
        SwitchInBomActivity activity;

        public SearchAssetResponseListener(SwitchInBomActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(SearchResponseInstance<SearchableByTag> asset) {

            if (asset.isSuccess() && asset.result.getAsset() != null) {

                Asset foundAsset = asset.result.getAsset();
                activity.newAsset = foundAsset;

                TextView asset_to_detail_asset_message = (TextView) activity.findViewById(R.id.asset_to_detail_asset_message);
                asset_to_detail_asset_message.setText(activity.newAsset.getDescription());

                TextView asset_to_detail_asset_code = (TextView) activity.findViewById(R.id.asset_to_detail_asset_code);
                asset_to_detail_asset_code.setText(activity.newAsset.getCode());

                TextView asset_to_detail_asset_state = (TextView) activity.findViewById(R.id.asset_to_detail_asset_state);
                asset_to_detail_asset_state.setText(ResourcesLib.findStringByName(activity, "asset_status_" + activity.newAsset.getStatus().getValue()));

                TextView asset_to_detail_asset_type = (TextView) activity.findViewById(R.id.asset_to_detail_asset_type);
                if (activity.newAsset.getAssetType() != null) {
                    asset_to_detail_asset_type.setText(activity.newAsset.getAssetType().getDescription());
                } else {
                    asset_to_detail_asset_type.setText("");
                }

            } else {

                ViewLib.showErrorToast(activity.getResources().getString(R.string.searchReturnedNoResults));

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_task_switch_in_bom);

        // After recreation the picked assets come only from the bundle. On a fresh start oldAsset
        // and newAsset stay null until scans succeed.
        if (savedInstanceState != null) {

            parentAsset = (Asset) savedInstanceState.getSerializable(PARENT_ASSET);

            oldAsset = (Asset) savedInstanceState.getSerializable(OLD_ASSET);
            newAsset = (Asset) savedInstanceState.getSerializable(NEW_ASSET);
            result = (DynamicPropertyInstance) savedInstanceState.getSerializable(DYNAMIC_PROPERTY);

        } else {

            // The caller must put PARENT_ASSET and DYNAMIC_PROPERTY in the intent. Later steps
            // assume both are present.
            parentAsset = (Asset) getIntent().getSerializableExtra((PARENT_ASSET));
            result = (DynamicPropertyInstance) getIntent().getSerializableExtra(DYNAMIC_PROPERTY);

        }

        // Tapping an area starts a new scan. Its tag action later decides in onSearchTagResult
        // which field the found asset fills.
        findViewById(R.id.asset_from_LL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scanning_message = getString(R.string.switch_in_bom_old_asset);
                new StandardNfcSearchTagHandler<SwitchInBomActivity>().searchTag(SwitchInBomActivity.this, TagActions.SwitchInBomActivity_ReadTagForOldComponent, scanning_message);
            }
        });

        findViewById(R.id.asset_to_LL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scanning_message = getString(R.string.switch_in_bom_new_asset);
                new StandardNfcSearchTagHandler<SwitchInBomActivity>().searchTag(SwitchInBomActivity.this, TagActions.SwitchInBomActivity_ReadTagForNewComponent, scanning_message);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Toolbar t = (Toolbar) findViewById(R.id.switch_in_bom_toolbar);
        // The menu is cleared before inflating so repeated calls do not stack duplicate items.
        // Clicks go to onMenuItemClick.
        t.getMenu().clear();
        t.inflateMenu(R.menu.workarea_detail_selectable);
        t.setOnMenuItemClickListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Every menu item on this toolbar leads here. Both components must be picked first;
        // returning true marks the click as handled either way.
        if (newAsset == null || oldAsset == null) {
            ViewLib.showLongToast(getString(R.string.no_switch));
            return true;
        }

        IWebApiTaskListener<SearchResponseInstance<Boolean>> listener = new CheckSwitchableAssetsResponseListener(this);
        String waitMsg = getString(R.string.wait);
        String taskMsg = getString(R.string.search_asset_request);
        BaseWebApiRequest request = new BaseWebApiRequest();
        // The params order is parent, old, new. makeWebAPICall casts each entry to Long by index,
        // so the order must match the CheckSwitchableAssets arguments.
        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Boolean>>(SwitchInBomActivity.this, listener, SearchResponseInstance.class, null, waitMsg, taskMsg,
                new Object[]{parentAsset.getServerOId(), oldAsset.getServerOId(), newAsset.getServerOId()}) {
            @Override
            public Call<SearchResponseInstance<Boolean>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] params) {
                return service.CheckSwitchableAssets(request.getAuthInfo(), (Long) params[0], (Long) params[1], (Long) params[2]);
            }
        }.execute(request);

        return true;
    }

    /**
     * Handles the server's switchability answer. On success it packs the three picks into the
     * dynamic property and closes with RESULT_OK.
     */
    private static class CheckSwitchableAssetsResponseListener implements IWebApiTaskListener<SearchResponseInstance<Boolean>> {
        SwitchInBomActivity activity;

        public CheckSwitchableAssetsResponseListener(SwitchInBomActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(SearchResponseInstance<Boolean> result) {

            if (result.isSuccess()) {

                List<PredefinedValue> dynamicPropertyInstanceList = new ArrayList<>();

                // Each value pairs a role key with that asset's server id. They are added in the
                // fixed order parent, old, new.
                PredefinedValue sourceAssetValue = new PredefinedValue();
                sourceAssetValue.setValue(PARENT_ASSET);
                sourceAssetValue.setServerOId(activity.parentAsset.getServerOId());

                PredefinedValue oldAssetValue = new PredefinedValue();
                oldAssetValue.setValue(OLD_ASSET);
                oldAssetValue.setServerOId(activity.oldAsset.getServerOId());

                PredefinedValue newAssetValue = new PredefinedValue();
                newAssetValue.setValue(NEW_ASSET);
                newAssetValue.setServerOId(activity.newAsset.getServerOId());

                dynamicPropertyInstanceList.add(sourceAssetValue);
                dynamicPropertyInstanceList.add(oldAssetValue);
                dynamicPropertyInstanceList.add(newAssetValue);

                activity.result.setMultipleValues(dynamicPropertyInstanceList);

                Intent intent = new Intent();
                intent.putExtra(DYNAMIC_PROPERTY, activity.result);
                activity.setResult(RESULT_OK, intent);
                activity.finish();

            } else {

                // On failure the server's message is shown, the activity stays open and both picks
                // are kept for another try.
                ViewLib.showErrorToast(result.exitCodeMessage);

            }

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All four values are saved under the same keys onCreate reads, so scanned picks survive a
        // recreation.
        outState.putSerializable(OLD_ASSET, oldAsset);
        outState.putSerializable(NEW_ASSET, newAsset);
        outState.putSerializable(PARENT_ASSET, parentAsset);
        outState.putSerializable(DYNAMIC_PROPERTY, result);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A scan for the old component starts every time the activity becomes visible again, not
        // only on first launch.
        String scanning_message = getString(R.string.switch_in_bom_old_asset);
        new StandardNfcSearchTagHandler<SwitchInBomActivity>().searchTag(this, TagActions.SwitchInBomActivity_ReadTagForOldComponent, scanning_message);

    }

    @Override
    public void onSearchTagResult(String tagCode, Tag receivedTag, TagActions tagAction) {

        IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> listener = null;

        // Only the two switch actions choose a listener. The old-component action fills the "from"
        // side and the new-component action fills the "to" side.
        switch (tagAction) {
            case SwitchInBomActivity_ReadTagForOldComponent:
                listener = new SearchAssetInBomResponseListener(this);
                break;
            case SwitchInBomActivity_ReadTagForNewComponent:
                listener = new SearchAssetResponseListener(this);
                break;
        }

        String waitMsg = getString(R.string.wait);
        String taskMsg = getString(R.string.search_asset_request);
        BaseWebApiRequest request = new BaseWebApiRequest();
        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>>(SwitchInBomActivity.this, listener, SearchResponseInstance.class, null, waitMsg, taskMsg,
                new Object[]{tagCode}) {
            @Override
            public Call<SearchResponseInstance<SearchableByTag>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] params) {
                // With no logged-in user, -1 is sent as the user id.
                Long currentUserId = new Long(-1);
                if (LoginManager.getCurrentUser() != null)
                    currentUserId = LoginManager.getCurrentUser().serverOId;
                return service.SearchAssetByTagcode(request.getAuthInfo(), (String) params[0], currentUserId);
            }
        }.execute(request);

    }

    /**
     * Nothing to refresh here; the response listeners update the views directly.
     */
    @Override
    public void updateUI() {

    }
}
