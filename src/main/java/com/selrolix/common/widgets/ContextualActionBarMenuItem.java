/*
 * Abstract named menu entry; subclasses implement performAction, which returns a boolean, and
 * onCloseActionMode, both given the activity, the ListView and a list of items of type T.
 */
package com.selrolix.common.widgets;

import android.widget.ListView;

import com.selrolix.common.BaseActivity;

import java.util.List;

public abstract class ContextualActionBarMenuItem<T> {

	private final String name;

	public ContextualActionBarMenuItem(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public abstract boolean performAction(BaseActivity activity, ListView listView, List<T> items);

	public abstract void onCloseActionMode(BaseActivity activity, ListView listView, List<T> items);

}
