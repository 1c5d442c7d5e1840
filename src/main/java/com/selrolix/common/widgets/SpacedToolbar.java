/*
 * A Toolbar that widens any ActionMenuView added to it to MATCH_PARENT; other children are added
 * unchanged.
 */
package com.selrolix.common.widgets;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SpacedToolbar extends Toolbar {

	public SpacedToolbar(final Context context) {
		super(context);
	}

	public SpacedToolbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SpacedToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void addView(final View child, final ViewGroup.LayoutParams params) {
		if (child instanceof ActionMenuView) {
			// The caller's params object is changed in place before super.addView, so the menu
			// view is laid out with full parent width.
			params.width = LayoutParams.MATCH_PARENT;
		}
		super.addView(child, params);
	}

}
