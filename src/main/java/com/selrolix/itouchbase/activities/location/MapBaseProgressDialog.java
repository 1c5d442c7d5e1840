package com.selrolix.itouchbase.activities.location;

import com.selrolix.common.dialogs.BaseProgressDialog;

/**
 * The progress dialog shown while the floor map is fetched; MapHandler dismisses it once the map
 * is ready.
 */
public class MapBaseProgressDialog extends BaseProgressDialog {
}
