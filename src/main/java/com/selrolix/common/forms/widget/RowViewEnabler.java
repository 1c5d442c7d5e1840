/*
 * Lets a row updater tell an adapter whether the row at a position is enabled.
 */
package com.selrolix.common.forms.widget;

public interface RowViewEnabler {

	boolean isEnabled(int position);
}
