package com.selrolix.common.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Looper;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.TestScreenActivity;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.common.nfc.write.StandardNfcWriteTagHandler;
import com.selrolix.common.nfc.write.WriteTagResult;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.tag.AnalyzeTagResult;
import com.selrolix.itouchbase.tag.YouTouchTagLib;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import replacement.nfc.UltralightTag;

/** Tags reach a BaseActivity screen (tag stand-in: replacement.nfc.UltralightTag). */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest {

    private static final byte[] UID = {0x04, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};
    private static final String UID_HEX = NfcLib.getUid(UID);
    private static final String ORGANIZATION_GUID = "6f1c2b9e-3d4a-4e8b-9c1f-2a7b5d8e0f13";

    @Before
    public void activateDevice() {
        DeviceLoginResponse activation = new DeviceLoginResponse();
        activation.organizationGuid = ORGANIZATION_GUID;
        activation.organizationCode = "ORG1";
        activation.tagLockingMode = true;
        activation.loginType = AppLoginType.Tag;
        activation.ticketWorkflowType = Enums.TicketWorkflowType.ActivityPlanning;
        DomainManager.createOrUpdateDomain(activation, "1234");
    }

    private static Intent tap(UltralightTag standIn) {
        return standIn.discover(NfcAdapter.ACTION_TAG_DISCOVERED);
    }

    @Test
    public void tagReadReachesOnTagReadWithItsUidAndPayload() throws Exception {
        UltralightTag standIn = new UltralightTag(UID, true);
        YouTouchTagLib.writeTag((Tag) tap(standIn).getParcelableExtra(NfcAdapter.EXTRA_TAG), ORGANIZATION_GUID, null, "ASSET-01", null, false, null);
        ActivityController<TestScreenActivity> screen = Robolectric.buildActivity(TestScreenActivity.class).setup();
        assertNotNull(screen.get().getSupportActionBar());

        screen.newIntent(tap(standIn));

        TestScreenActivity activity = screen.get();
        assertEquals(UID_HEX, activity.readUid);
        // the domain's locking mode locked the unlocked tag on this read
        AnalyzeTagResult read = YouTouchTagLib.analyzeTag(activity.readTag, activity.readMessages);
        assertEquals(AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG, read.getResult());
        assertEquals("ASSET-01", read.getTagData().getCode());
    }

    @Test
    public void searchDialogHandsTheTagOnWithItsRequestCode() {
        ActivityController<TestScreenActivity> screen = Robolectric.buildActivity(TestScreenActivity.class).setup();
        new StandardNfcSearchTagHandler<TestScreenActivity>().searchTag(screen.get(), "search", "Touch a tag");
        shadowOf(Looper.getMainLooper()).idle();

        screen.newIntent(tap(new UltralightTag(UID, true)));

        assertEquals(UID_HEX, screen.get().readUid);
        assertEquals("search", screen.get().requestCode);
    }

    private ActivityController<TestScreenActivity> openWriteDialog(Tag tagRead) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TestScreenActivity.class).putExtra(BaseActivity.TAG_READ, tagRead);
        ActivityController<TestScreenActivity> screen = Robolectric.buildActivity(TestScreenActivity.class, start).setup();
        new StandardNfcWriteTagHandler<TestScreenActivity>().writeTagDialog(screen.get(), "write");
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void tagWriteGoesIntoTheTagAndReadsBack() {
        UltralightTag standIn = new UltralightTag(UID, true);
        Intent blank = tap(standIn);
        ActivityController<TestScreenActivity> screen = openWriteDialog((Tag) blank.getParcelableExtra(NfcAdapter.EXTRA_TAG));

        screen.newIntent(blank);
        TestScreenActivity activity = screen.get();
        assertEquals(WriteTagResult.SUCCESS, activity.writeResult.getResult());

        screen.newIntent(tap(standIn));
        assertEquals(UID_HEX, activity.readUid);
        AnalyzeTagResult read = YouTouchTagLib.analyzeTag(activity.readTag, activity.readMessages);
        assertEquals(AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG, read.getResult());
        assertEquals(UID_HEX, read.getTagData().getCode());
        assertFalse(Ndef.get(activity.readTag).isWritable());
    }

    @Test
    public void writeDialogRefusesAnotherTag() {
        Tag tagRead = (Tag) tap(new UltralightTag(UID, true)).getParcelableExtra(NfcAdapter.EXTRA_TAG);
        ActivityController<TestScreenActivity> screen = openWriteDialog(tagRead);

        UltralightTag other = new UltralightTag(new byte[]{0x04, 1, 2, 3, 4, 5, 6}, true);
        screen.newIntent(tap(other));

        assertNull(screen.get().writeResult);
        assertEquals(screen.get().getString(R.string.write_tag_different_from_read), ShadowToast.getTextOfLatestToast());
        assertNull(tap(other).getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
    }
}
