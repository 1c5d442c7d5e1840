/*
 * Only declares public static string constants with lowercase underscore values and no logic; some
 * come in pairs, such as INTERNET_OK and INTERNET_KO, where the second value is the first with a
 * suffix added.
 */
package com.selrolix.itouchbase.resources;

public class Icons {
    public static final String ACTION_LOGIN = "ic_action_login";
    public static final String CHECKBOX_SELECTED_IMG = "ic_checkbox_sel";
    public static final String CHECKBOX_UNSELECTED_IMG = "ic_checkbox";

    public static final String INTERNET_OK = "globe_af";
    public static final String INTERNET_KO = "globe_af_ban";

    public static final String OFFLINEMODE = "synchronization_ban";
    public static final String SYNCRO_DONE = "synchronization";

    public static final String SYNCRO_SPINNER = "ic_sync";

    public static final String PAUSEMODE = "ic_pause";
}
