/*
 * Carries the outcome of analyzing or writing a tag: a code from RESULTS, the domain decoded from
 * the tag, the tag's TagData and a precode. It can be passed between Android components as a
 * Parcelable. The result code is the only field that can change, and only through locked(), which
 * moves an unlocked result to valid. Parcel writing and reading use the same field order, so a new
 * field has to be added at the same position in both.
 */
package com.selrolix.itouchbase.tag;

import android.os.Parcel;
import android.os.Parcelable;

public final class AnalyzeTagResult implements Parcelable {

	public interface RESULTS {
		int FORMATTABLE_TAG = 0;
		int UNKNOWN_TAG = 1;
		int YOUTOUCH_INVALID_FORMAT = 2;
		int YOUTOUCH_UNLOCKED_TAG = 3;
		int YOUTOUCH_VALID_TAG = 4;
	}

	public static final String UNKNOWN_CATEGORY = "$UNKNOWN";
	
	public static final Creator<AnalyzeTagResult> CREATOR = new Creator<AnalyzeTagResult>() {
		@Override
		public AnalyzeTagResult createFromParcel(final Parcel input) {
			return new AnalyzeTagResult(input);
		}

		@Override
		public AnalyzeTagResult[] newArray(int size) {
			return new AnalyzeTagResult[size];
		}
	};

	private int result;
	private final String domain;
	private final TagData tagData;
	private final String precode;

	/**
	 * Wraps the raw uid in a TagData whose category and payload are null; callers use it for
	 * results where no tag content was decoded.
	 */
	AnalyzeTagResult(int result, String domain, byte[] id, String precode) {
		this(result, domain, new TagData(id, null, null), precode);
	}

	AnalyzeTagResult(int result, String domain, TagData tagData, String precode) {
		this.result = result;
		this.domain = domain;
		this.tagData = tagData;
		this.precode = precode;
	}
	
	/**
	 * Records that the tag has since been locked. An unlocked-tag result becomes valid, and any
	 * other code is left unchanged, so calling this twice, or on an unknown tag, has no further
	 * effect.
	 */
	public void locked() {
		if (result != RESULTS.YOUTOUCH_UNLOCKED_TAG) {
			return;
		}
		result = RESULTS.YOUTOUCH_VALID_TAG;
	}

	public int getResult() {
		return result;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public TagData getTagData() {
		return tagData;
	}
	
	public String getPrecode() {
		return precode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(result);
		dest.writeString(domain);
		dest.writeParcelable(tagData, flags);
		dest.writeString(precode);
	}
	
	AnalyzeTagResult(final Parcel parcel) {
		result = parcel.readInt();
		domain = parcel.readString();
		tagData = parcel.readParcelable(TagData.class.getClassLoader());
		precode = parcel.readString();
	}
}
