/*
 * An ImageView that starts its drawable as a frame animation from a posted Runnable; each
 * constructor runs init.
 */
package com.selrolix.common.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {

	public AnimatedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AnimatedImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedImageView(final Context context) {
		super(context);
		init();
	}

	private void init() {
		// Read once at construction, so the drawable must already be an AnimationDrawable or null,
		// or the cast throws.
		final AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();

		// start the animation after the view has been created / drawn
		post(new Runnable() {
			@Override
			public void run() {
				if (animationDrawable != null) {
					animationDrawable.start();
				}
			}
		});
	}

}
