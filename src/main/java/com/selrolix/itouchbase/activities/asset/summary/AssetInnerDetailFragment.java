/*
 * Shows one Asset in a detail screen with three tabs (info, photo, attachments), built on
 * WorkareaInnerDetailFragment. getValues turns the asset into a flat list of LabelValue rows
 * through the public static fillValuesByAsset, and configureView styles each row by the property
 * key set on it. showObject adds the decoded photo and the attachment list after the base display.
 * The top menu offers NFC tag link or unlink, depending on write permission and whether the asset
 * is already tagged. The bottom toolbar is rebuilt on each tab change to offer a photo action or a
 * select action.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.attachment.AttachmentLib;
import com.selrolix.common.forms.fragments.WorkareaInnerDetailFragment;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.formsObjects.LocationPoint;
import com.selrolix.itouchbase.formsObjects.TupleXY;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AssetInnerDetailFragment extends WorkareaInnerDetailFragment<Asset> {

    private static final String LAYOUT = "asset_inner_detail";

    /**
     * These strings serve as LabelValue labels, and CODE, TAG and STATUS also serve as the
     * property keys that configureView matches on; the section labels are looked up as string
     * resources by name.
     */
    private static final String MAIN_SECTION_LABEL = "asset_section_label";
    private static final String CODE = "asset_code";
    private static final String DESCRIPTION = "asset_description";
    private static final String SERIAL_NUMBER = "asset_serialNumber";
    private static final String TAG = "asset_tag";
    private static final String STATUS = "asset_status";
    private static final String STATUS_DATE = "asset_statusDate";
    private static final String POSITION_SECTION_LABEL = "location_point_label";
    private static final String PROPERTIES_SECTION_LABEL = "asset_properties_label";
    private static final String ATTACHMENT_LIST = "asset_attachments_list";

    private static final String STYLE_DETAIL_TEXT = "detail_text";
    private static final String STYLE_DETAIL_CODE = "detail_code";

    /**
     * Tab ids; TAB_ASSET_PHOTO is compared with the id passed to the tab-change listener in
     * onCreateOptionsMenu.
     */
    private static final String TAB_INFO = "info";
    private static final String TAB_ASSET_PHOTO = "photo";
    private static final String TAB_ATTACHMENTS = "attachments";

    private static final String TAKE_PIC_IMAGE_BUTTON = "pictureButton";
    /**
     * Resource name of the ImageView that showImage fills or hides.
     */
    private static final String SHOW_IMAGE_IMAGEVIEW = "showedImg";


    @Override
    protected List<String> getTabs(){
        // The tabs are returned in the order they are added here.
        List<String> ret = new LinkedList<>();
        ret.add(TAB_INFO);
        ret.add(TAB_ASSET_PHOTO);
        ret.add(TAB_ATTACHMENTS);

        return ret;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tag actions are only offered when the fragment is not in selection mode.
        if(!objectSelectable) {
            inflater.inflate(R.menu.asset_inner_detail_menu, menu);

            MenuItem deleteItem = menu.findItem(R.id.asset_detach_tag_action);
            MenuItem addItem = menu.findItem(R.id.asset_link_tag_action);

            // Without Asset write permission both tag items are hidden; with it exactly one shows:
            // unlink when the asset already has a tag, link otherwise.
            if (LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Write)) {

                if (getContentData().isTagged()) {
                    deleteItem.setVisible(true);
                    addItem.setVisible(false);
                } else {
                    deleteItem.setVisible(false);
                    addItem.setVisible(true);
                }
            } else {
                addItem.setVisible(false);
                deleteItem.setVisible(false);
            }
        }

        // The tab host is found by name inside this fragment's view, so the view must already
        // exist when the menu is created.
        final TabHost tabHost = (TabHost) ResourcesLib.findViewByName(getView(), "detail_tabhost");


        final Toolbar toolbarBottom = (Toolbar)getActivity().findViewById(R.id.toolbar_bottom);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // On the photo tab, outside selection mode, a menu item with id 1 is added; the
                // listener set below maps id 1 to addPhoto.
                if(TAB_ASSET_PHOTO.equals(tabId)){
                    if(!objectSelectable) {
                        MenuItem menuItem = toolbarBottom.getMenu().add(0, 1, 1, R.string.asset_tab_photo);
                        menuItem.setIcon(R.drawable.ic_action_photo);
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }else{
                    // Any other tab clears the bottom menu; in selection mode the menu is refilled
                    // with the select action and given its own listener, which replaces the one
                    // set below.
                    toolbarBottom.getMenu().clear();
                    if(objectSelectable) {
                        toolbarBottom.inflateMenu(R.menu.workarea_detail_selectable);
                        toolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.workarea_detail_select) {
                                    onSelectedObject(getContentData());
                                }
                                return true;
                            }
                        });
                    }
                }
            }
        });

        // Default bottom-toolbar listener: id 1 is the photo item added above, and the select id
        // hands the shown asset to onSelectedObject.
        toolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == 1) {

                    ((BaseActivity) getActivity()).addPhoto(false);
                }
                if (id == R.id.workarea_detail_select) {
                    onSelectedObject(getContentData());
                }

                return true;
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Link starts an NFC tag search on the host activity, which must be an AssetActivity for
        // the cast to hold.
        if (id == R.id.asset_link_tag_action) {
            StandardNfcSearchTagHandler<AssetActivity> nfcSearchTagHandler = new StandardNfcSearchTagHandler<>();
            nfcSearchTagHandler.searchTag((AssetActivity) getActivity(), TagActions.AssetActivity_AssociateAssetToTag);
            return true;
        }else if (id == R.id.asset_detach_tag_action) {

            // Unlink asks for confirmation first, in a dialog given the current asset.
            ConfirmTagUnlinkActionDialog confirmRemoveLink = new ConfirmTagUnlinkActionDialog();
            confirmRemoveLink.setTarget(getContentData());

            confirmRemoveLink.show(getActivity().getSupportFragmentManager(), "");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void showObject() {
        // The base display runs first; the image and the attachments are added after it because
        // the LabelValue rows do not cover them.
        super.showObject();
        showImage();
        AttachmentLib.showAttachments((BaseActivity) getActivity(), getContentData().getAttachments(), ATTACHMENT_LIST, Enums.DataType.Asset, getContentData());
    }

    private void showImage() {
        // The asset image is held as a Base64 string and is decoded to bytes only when present.
        Asset asset = getContentData();
        byte[] bitmapBytes = null;

        if (asset.getAssetImage() != null) {
            bitmapBytes = Base64.decode(asset.getAssetImage(), Base64.DEFAULT);
        }

        ImageView imageView = (ImageView) ResourcesLib.findViewByName(getActivity(), SHOW_IMAGE_IMAGEVIEW);
        // With no image, the ImageView is hidden rather than left empty.
        if (bitmapBytes != null) {
            Bitmap
                    bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
                    bitmapBytes.length);

            Bitmap b = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    bitmap.getHeight(), false);


            imageView.setImageBitmap(b);
        } else
            imageView.setVisibility(View.GONE);


    }


    @Override
    protected List<LabelValue> getValues(Asset asset) {
        List<LabelValue> ret = new ArrayList<>();

        // Rows are built by the static method, so the same rows can be produced outside this
        // fragment.
        fillValuesByAsset(this, ret, asset);

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Appends rows in a fixed order: code, description, one row per asset-type hierarchy level,
     * serial number, tag, translated status and status date; then location rows under the position
     * section and dynamic-property rows under the properties section. The fragment is used only to
     * reach its activity for string lookups, so it must be attached.
     */
    public static void fillValuesByAsset(Fragment fragment, List<LabelValue> ret, Asset asset) {
        String mainSectionLabel = ResourcesLib.findStringByName(fragment.getActivity(), MAIN_SECTION_LABEL);
        LabelValue codeLV = new LabelValue(CODE, asset.getCode());
        codeLV.setSection(mainSectionLabel);
        // The code row opens the main section. Setting a property key lets configureView style
        // this row, while rows without one get the plain text style.
        codeLV.setProperty(CODE);

        ret.add(codeLV);
        ret.add(new LabelValue(DESCRIPTION, asset.getDescription()));
        if (asset.getAssetTypeHierarchy() != null) {
            // Each hierarchy tuple supplies the label as X and the value as Y.
            for (TupleXY<String, String> item : asset.getAssetTypeHierarchy()) {
                ret.add(new LabelValue(item.getX(), item.getY()));
            }
        }
        ret.add(new LabelValue(SERIAL_NUMBER, asset.getSerialNumber()));


        LabelValue tagLV = new LabelValue(TAG, asset.getTagCode());
        tagLV.setProperty(TAG);
        ret.add(tagLV);


        // The status text is a string resource named from the status value; for example, a value
        // of 2 looks up asset_status_2.
        String statusTrans = ResourcesLib.findStringByName(fragment.getActivity(), STATUS + "_" + asset.getStatus().getValue());
        LabelValue statusLV = new LabelValue(STATUS, statusTrans);
        statusLV.setProperty(STATUS);
        ret.add(statusLV);
        ret.add(new LabelValue(STATUS_DATE, asset.getStatusFrom()));


        // Only the first location row carries the section label, so the position header appears
        // once.
        boolean first = true;

        // all LP needed for title
        if (asset.getLocationPoint() != null) {
            for (int i = 0; i < asset.getLocationPoint().getLocationHierarchy().size(); i++) {
                TupleXY<TupleXY<Long, String>, TupleXY<Long, String>> node = asset.getLocationPoint().getLocationHierarchy().get(i);
                // Each hierarchy node pairs two (id, text) tuples; only the text parts are shown,
                // X's as the label and Y's as the value.
                LabelValue labelValue = new LabelValue(node.getX().getY(), node.getY().getY());
                if (first) {
                    labelValue.setSection(ResourcesLib.findStringByName(fragment.getActivity(), POSITION_SECTION_LABEL));
                    first = false;
                }
                ret.add(labelValue);
            }

        }

        List<DynamicPropertyInstance> propertiesValues = asset.getPropertiesValues();
        if (propertiesValues != null && !propertiesValues.isEmpty()) {
            // The flag is set after the first instance whether or not that instance adds rows. So
            // if the first property has neither a value nor multiple values, no row ever gets the
            // properties section label.
            boolean propertySection = false;
            for (DynamicPropertyInstance propertiesInstance : propertiesValues) {
                // only the values of the first property carry the section label
                String userPropertiesSectionLabel = null;
                if (!propertySection) {
                    userPropertiesSectionLabel = ResourcesLib.findStringByName(fragment.getActivity(), PROPERTIES_SECTION_LABEL);
                }
                propertySection = true;


                // One property can yield a single-value row, a row per predefined value, or both.
                if (propertiesInstance.getValue() != null) {

                    LabelValue propertiesLabelValue = new LabelValue(propertiesInstance.getCaption(), propertiesInstance.getValue());

                    propertiesLabelValue.setSection(userPropertiesSectionLabel);


                    ret.add(propertiesLabelValue);
                }


                if (propertiesInstance.getMultipleValues() != null) {
                    String propName = propertiesInstance.getCaption();

                    for (PredefinedValue pv : propertiesInstance.getMultipleValues()) {

                        LabelValue propertiesValue = new LabelValue(propName, pv.getValue());
                        propertiesValue.setSection(userPropertiesSectionLabel);
                        ret.add(propertiesValue);
                        // After the first predefined value the label is blanked, so values A, B
                        // and C show the caption once, followed by two rows with empty labels.
                        propName = "";
                    }
                }

            }
        }
    }

    @Override
    protected void configureView(View view, String property, Object object, Asset content) {

        // Every view passed here is cast to TextView.
        TextView textView = (TextView) view;

        if (CODE.equals(property)) {
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_CODE));
        } else if (STATUS.equals(property)) {
            // Status uses the code style plus a color resolved by name from the status value,
            // using the same asset_status_ prefix as the string lookup in fillValuesByAsset.
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_CODE));
            ViewLib.setTextColor(textView, STATUS + "_" + content.getStatus().getValue());
        } else if (TAG.equals(property)) {
            // The tag row keeps its current text appearance and only changes color.
            ViewLib.setTextColor(textView, "lightred");
        } else {
            TextViewCompat.setTextAppearance(textView, ResourcesLib.findStyleIdByName(textView.getContext(), STYLE_DETAIL_TEXT));
        }
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected String getName() {
        return "asset";
    }
}
