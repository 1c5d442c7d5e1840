/*
 * Carries a fixed text string plus a style, a color and four side image ids, each zero until set;
 * every setter returns this, so values can be chained after the constructor.
 */
package com.selrolix.common.views;

public final class TextData {

	private final String text;
	private int style;
	private int color;

	private int imageLeft;
	private int imageTop;
	private int imageRight;
	private int imageBottom;

	public TextData(final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public TextData setImageLeft(final int imageLeft) {
		this.imageLeft = imageLeft;
		return this;
	}

	public int getImageLeft() {
		return imageLeft;
	}

	public TextData setImageTop(final int imageTop) {
		this.imageTop = imageTop;
		return this;
	}

	public int getImageTop() {
		return imageTop;
	}

	public TextData setImageRight(final int imageRight) {
		this.imageRight = imageRight;
		return this;
	}

	public int getImageRight() {
		return imageRight;
	}

	public TextData setImageBottom(final int imageBottom) {
		this.imageBottom = imageBottom;
		return this;
	}

	public int getImageBottom() {
		return imageBottom;
	}

	/**
	 * True when at least one of the four side image ids is nonzero, so zero acts as the no-image
	 * value; e.g. only setImageTop(5) gives true.
	 */
	public boolean useDrawables() {
		return (imageLeft != 0 || imageTop != 0 || imageRight != 0 || imageBottom != 0);
	}

	public TextData setStyle(final int style) {
		this.style = style;
		return this;
	}

	public int getStyle() {
		return style;
	}

	public TextData setColor(final int color) {
		this.color = color;
		return this;
	}

	public int getColor() {
		return color;
	}

}
