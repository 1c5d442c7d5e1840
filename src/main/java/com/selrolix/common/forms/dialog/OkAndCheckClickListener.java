/*
 * Button listener that paints the related row's view yellow and then runs the subclass's
 * realClick, so every click marks the row before its action.
 */
package com.selrolix.common.forms.dialog;

import android.view.View;

import com.selrolix.itouchbase.R;

public abstract class OkAndCheckClickListener implements View.OnClickListener {
	DialogRelatedView relatedView;

	public OkAndCheckClickListener(DialogRelatedView relatedView) {
		this.relatedView = relatedView;
	}

	@Override
	public void onClick(View v) {
		changeColor();
		realClick();
	}

	private void changeColor() {
		relatedView.view.setBackgroundColor(relatedView.view.getResources()
				.getColor(R.color.yellow));
	}

	abstract void realClick();
}
