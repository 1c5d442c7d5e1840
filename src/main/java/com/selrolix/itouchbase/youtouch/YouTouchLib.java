/*
 * Sits between the raw NFC tag analysis and the screens that use it, and decides whether a read
 * tag counts as valid. The tag's locking mode comes from an app metadata flag, with the current
 * domain's setting as its default. getAnalyzeTagResult may lock the tag as a side effect, so it
 * should run before isValidTag checks the same result.
 */
package com.selrolix.itouchbase.youtouch;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.BaseApp;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.tag.AnalyzeTagResult;
import com.selrolix.itouchbase.tag.YouTouchTagLib;

public final class YouTouchLib {

    /**
     * Holds only static helpers, so instances are never created.
     */
    private YouTouchLib() {
    }

    /**
     * Analyzes the tag and, when locking mode is enabled, locks a tag reported with result 3.
     */
    public static AnalyzeTagResult getAnalyzeTagResult(Tag tag, NdefMessage[] ndefMessages) {

        AnalyzeTagResult analyzeTagResult = YouTouchTagLib.analyzeTag(tag, ndefMessages);

        // Result 1 returns at once and skips the locking step. When the organization-only flag is
        // set, the caller gets a new unknown-category result built from the domain's organization
        // code instead.
        if (analyzeTagResult.getResult() == 1) {
            if (BaseApp.getInstance().getMetaData().getBoolean("tag_EnableTagOrganizationOnly", false))
                return YouTouchTagLib.getUnknownCategoryAnalyzeTagResult(tag, DomainManager.getDomain().getOrganizationCode());
            else
                return analyzeTagResult;
        }

        DbDomain domain = DomainManager.getDomain();
        // The metadata key overrides the domain value, which applies only when the key is absent.
        boolean lockingMode = BaseApp.getInstance().getMetaData().getBoolean("tag_LockingMode", domain.getTagLockingMode());
        // Only result 3 is locked, and locked() is marked only when lockTag reports success.
        if (lockingMode && analyzeTagResult.getResult() == 3)
            if (YouTouchTagLib.lockTag(tag, ndefMessages))
                analyzeTagResult.locked();

        return analyzeTagResult;
    }

    /**
     * A tag is valid with result 4, or with result 3 when locking mode is disabled.
     */
    public static boolean isValidTag(AnalyzeTagResult analyzeTagResult) {
        DbDomain domain = DomainManager.getDomain();
        boolean lockingMode = BaseApp.getInstance().getMetaData().getBoolean("tag_LockingMode", domain.getTagLockingMode());

        int res = analyzeTagResult.getResult();
        // For example, result 3 is valid with locking off and invalid with locking on, while 4 is
        // valid in both cases.
        return res == 4 || (!lockingMode && res == 3);
    }

}
