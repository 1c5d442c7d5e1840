package com.selrolix.itouchbase.activities.asset;

import static com.selrolix.itouchbase.activities.asset.AssetScreens.ANNA;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.app;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.blankTag;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.byCode;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.detail;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.dialog;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.info;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.next;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.restarted;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.rows;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.search;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.shown;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.started;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.tagRead;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.takePhoto;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.tap;
import static com.selrolix.itouchbase.activities.asset.AssetScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrolix.common.dialogs.OutOfOrderNoteDialog;
import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.attachment.AddPictureDialog;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.common.nfc.write.WriteTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.dialog.ChangeAssetStatusActionDialog;
import com.selrolix.itouchbase.activities.asset.summary.AssetInnerDetailFragment;
import com.selrolix.itouchbase.activities.asset.summary.BomFragment;
import com.selrolix.itouchbase.activities.asset.summary.ConfirmTagActionDialog;
import com.selrolix.itouchbase.activities.asset.summary.ConfirmTagUnlinkActionDialog;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.tag.YouTouchTagLib;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.unnamed.b.atv.view.TreeNodeWrapperView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import replacement.nfc.UltralightTag;

/** The asset jobs, each from the main screen against the replacement server and its seed. */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {

    @Before
    public void newProcess() throws Exception {
        AssetScreens.newProcess();
    }

    @Test
    public void searchByCodeOpensTheAsset() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = byCode(run, "ahu", "AHU-02");
            assertEquals("AHU-02", screen.getContentData().getCode());
            assertEquals("AHU-02", text(screen, R.id.asset_detail_asset_code));
        }
    }

    @Test
    public void tagOnTheMainScreenOpensItsAssetOrTheUninitialisedTagPage() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            // FAN-04's tag, labelled for the organisation as the app labels tags
            UltralightTag fan = blankTag("04E1F2A3B4C5D6");
            Tag fanTag = fan.discover(NfcAdapter.ACTION_TAG_DISCOVERED).getParcelableExtra(NfcAdapter.EXTRA_TAG);
            YouTouchTagLib.writeTag(fanTag, DomainManager.getDomain().getOrganizationGuid(), null, "04E1F2A3B4C5D6", null, false, null);
            tagRead(run, run.main, fan);
            assertEquals("FAN-04", text(detail(run, started(run, run.main)), R.id.asset_detail_asset_code));

            tagRead(run, run.main, blankTag("04112233445566"));
            AssetActivity unknown = detail(run, started(run, run.main));
            assertEquals(AssetStatus.Uninitialized, unknown.getContentData().getStatus());
            assertEquals("04112233445566", text(unknown, R.id.asset_detail_main_tag));
        }
    }

    /** Scans a QR code from the main screen's options menu: the asset screen it opens. */
    private static AssetActivity byQrCode(AppRun run, String code) throws Exception {
        run.options(R.id.menu_main_activity_qr_code);
        Intent scan = next(run, run.main, QRScannerActivity.class.getName()).intent;
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                picture.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
        takePhoto(run, scanner, scanner.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture);
        shadowOf(run.main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return detail(run, started(run, run.main));
    }

    @Test
    public void qrCodeFromTheOptionsMenuOpensItsAssetOrTheUninitialisedTagPage() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            app(run, MediaStore.ACTION_IMAGE_CAPTURE, null);
            assertEquals("EXT-01", text(byQrCode(run, "040150A1B2C303"), R.id.asset_detail_asset_code));

            AssetActivity unknown = byQrCode(run, "04FFEEDDCCBBAA");
            assertEquals(AssetStatus.Uninitialized, unknown.getContentData().getStatus());
            assertEquals("04FFEEDDCCBBAA", text(unknown, R.id.asset_detail_main_tag));
        }
    }

    /** Writes the tag the write dialog waits for, as the user holds it to the device. */
    private static void writeTag(AppRun run, AssetActivity screen, UltralightTag tag) {
        run.press(dialog(run, screen, ConfirmTagActionDialog.class), DialogInterface.BUTTON_POSITIVE);
        dialog(run, screen, WriteTagProgressDialog.class);
        tagRead(run, screen, tag);
    }

    @Test
    public void pickerReturnsTheAssetTheUnknownTagIsLinkedTo() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            UltralightTag tag = blankTag("04223344556677");
            tagRead(run, run.main, tag);
            AssetActivity unknown = detail(run, started(run, run.main));
            shadowOf(unknown).clickMenuItem(R.id.asset_main_tag_action);

            ShadowActivity.IntentForResult pick = next(run, unknown, AssetActivity.class.getName());
            assertEquals(AssetActivity.REQUEST_CODE_TAG_ASSET, pick.requestCode);
            AssetActivity picker = Robolectric.buildActivity(AssetActivity.class, pick.intent).setup().get();
            search(picker, R.id.asset_search_code, "FAN-03");
            shadowOf(rows(run, picker)).performItemClick(0);
            shown(run, picker, AssetInnerDetailFragment.class);
            assertTrue(((Toolbar) picker.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(R.id.workarea_detail_select, 0));
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent picked = shadowOf(picker).getResultIntent();
            assertEquals("FAN-03", ((Asset) picked.getSerializableExtra(WorkareaDetailFragment.SELECTED_OBJECT)).getCode());

            shadowOf(unknown).receiveResult(pick.intent, Activity.RESULT_OK, picked);
            writeTag(run, unknown, tag);
            Asset linked = detail(run, restarted(run, unknown)).getContentData();
            assertEquals("FAN-03", linked.getCode());
            assertEquals("04223344556677", linked.getTagCode());
        }
    }

    @Test
    public void linkANewTag() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = byCode(run, "FAN-03", "FAN-03");
            info(run, screen);
            shadowOf(screen).clickMenuItem(R.id.asset_link_tag_action);
            dialog(run, screen, SearchTagProgressDialog.class);
            UltralightTag tag = blankTag("04334455667788");
            tagRead(run, screen, tag);
            writeTag(run, screen, tag);
            Asset linked = detail(run, restarted(run, screen)).getContentData();
            assertTrue(linked.isTagged());
            assertEquals("04334455667788", linked.getTagCode());
            // the tag now carries the organisation's label with its UID as code
            Intent read = tag.discover(NfcAdapter.ACTION_TAG_DISCOVERED);
            Tag written = read.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            assertEquals("04334455667788", YouTouchTagLib.analyzeTag(written, NfcLib.getNdefMessages(read)).getTagData().getCode());
        }
    }

    @Test
    public void unlinkTheTag() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = byCode(run, "PNL-01", "PNL-01");
            info(run, screen);
            shadowOf(screen).clickMenuItem(R.id.asset_detach_tag_action);
            run.press(dialog(run, screen, ConfirmTagUnlinkActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            Asset unlinked = detail(run, restarted(run, screen)).getContentData();
            assertFalse(unlinked.isTagged());
            assertNull(unlinked.getTagCode());
        }
    }

    @Test
    public void statusChanges() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = byCode(run, "EXT-01", "EXT-01");
            shadowOf(screen).clickMenuItem(R.id.dismiss_asset_tag);
            run.press(dialog(run, screen, ChangeAssetStatusActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            AssetActivity dismissed = detail(run, restarted(run, screen));
            assertEquals(AssetStatus.Dismissed, dismissed.getContentData().getStatus());

            shadowOf(dismissed).clickMenuItem(R.id.active_asset);
            run.press(dialog(run, dismissed, ChangeAssetStatusActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            AssetActivity active = detail(run, restarted(run, dismissed));
            assertEquals(AssetStatus.Active, active.getContentData().getStatus());

            shadowOf(active).clickMenuItem(R.id.outoforder_asset);
            OutOfOrderNoteDialog note = dialog(run, active, OutOfOrderNoteDialog.class);
            ((EditText) note.getDialog().findViewById(R.id.dialog_text_edittext)).setText("Valve stuck");
            run.press(note, DialogInterface.BUTTON_POSITIVE);
            assertEquals(AssetStatus.OutOfService, detail(run, restarted(run, active)).getContentData().getStatus());
        }
    }

    @Test
    public void photoTakenIsLinkedToTheAsset() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            app(run, MediaStore.ACTION_IMAGE_CAPTURE, null);
            AssetActivity screen = byCode(run, "FAN-03", "FAN-03");
            info(run, screen);
            ((TabHost) screen.findViewById(R.id.detail_tabhost)).setCurrentTabByTag("photo");
            assertTrue(((Toolbar) screen.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(1, 0));
            File photo = takePhoto(run, screen, screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));
            // saved scaled down by four and not turned: still landscape
            BufferedImage saved = ImageIO.read(photo);
            assertEquals("16x12", saved.getWidth() + "x" + saved.getHeight());
            run.press(dialog(run, screen, AddPictureDialog.class), DialogInterface.BUTTON_POSITIVE);
            Asset linked = restarted(run, screen).getContentData();
            assertEquals(FileType.Image, linked.getAttachments().get(0).getType());
            assertNotNull(linked.getAssetImage());
        }
    }

    @Test
    public void infoAndAttachmentsOpenTheManual() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            app(run, Intent.ACTION_VIEW, "application/pdf");
            AssetActivity screen = byCode(run, "AHU-01", "AHU-01");
            info(run, screen);
            ListView rows = screen.findViewById(R.id.detail_list);
            run.until("the info rows", () -> rows.getAdapter() != null);
            LabelValue type = (LabelValue) rows.getItemAtPosition(2);
            assertEquals("HVAC=Air handling unit", type.getLabel() + "=" + type.getValue());
            assertEquals("AHU-SN-1001", ((LabelValue) rows.getItemAtPosition(3)).getValue());

            ((TabHost) screen.findViewById(R.id.detail_tabhost)).setCurrentTabByTag("attachments");
            ListView attachments = screen.findViewById(R.id.asset_attachments_list);
            assertEquals("AHU-01 user manual", ((JSDbAttachment) attachments.getItemAtPosition(0)).getDescription());
            shadowOf(attachments).performItemClick(0);
            Intent view = next(run, screen, Intent.ACTION_VIEW).intent;
            assertEquals("application/pdf", view.getType());
            try (InputStream in = screen.getContentResolver().openInputStream(view.getData())) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            }
        }
    }

    @Test
    public void billOfMaterialsOpensAComponent() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            AssetActivity screen = byCode(run, "AHU-01", "AHU-01");
            screen.findViewById(R.id.container_asset_detail_LL_billofmaterial).performClick();
            tap(shown(run, screen, BomFragment.class).getView(), "FLT-01");
            AssetActivity opened = detail(run, started(run, screen));
            Asset part = opened.getContentData();
            assertEquals("FLT-01", part.getCode());
            assertEquals("AHU-01", part.getBOMParent().getCode());
            // its own part hangs in its node of the tree, under it
            opened.findViewById(R.id.container_asset_detail_LL_billofmaterial).performClick();
            ArrayList<View> found = new ArrayList<>();
            shown(run, opened, BomFragment.class).getView().findViewsWithText(found, "FLT-01", View.FIND_VIEWS_WITH_TEXT);
            View node = found.get(0);
            while (!(node instanceof TreeNodeWrapperView))
                node = (View) node.getParent();
            node.findViewsWithText(found, "BAG-01", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(2, found.size());
        }
    }
}
