/*
 * Pairs an image id fixed at construction with a background color, zero until set, whose setter
 * returns this for chaining.
 */
package com.selrolix.common.views;

public final class ImgData {

	private final int imageId;
	private int backgroundColor;

	public ImgData(final int imageId) {
		this.imageId = imageId;
	}

	public int getImageId() {
		return imageId;
	}

	public ImgData setBackgroundColor(final int backgoundColor) {
		this.backgroundColor = backgoundColor;
		return this;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

}
