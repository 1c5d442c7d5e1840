/*
 * Holds what a tag stores: its uid bytes, a category and the payload text in the code|key=value
 * form that PayloadParser reads. Code and params are not kept as fields: getCode and getParams
 * reparse the payload on each call and return null if it does not parse. It travels as a
 * Parcelable, with the uid written as hex text and turned back into bytes on read.
 */
package com.selrolix.itouchbase.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.Validate;
import com.selrolix.common.nfc.NfcLib;

import java.util.Map;

public final class TagData implements Parcelable {
	
	public static final Creator<TagData> CREATOR = new Creator<TagData>() {
		@Override
		public TagData createFromParcel(final Parcel input) {
			return new TagData(input);
		}

		@Override
		public TagData[] newArray(int size) {
			return new TagData[size];
		}
	};

	
	private final byte[] uid;
	private final String category;
	private String payload;
	
	/**
	 * Package-private and unchecked: the payload is stored exactly as given. YouTouchTagLib calls
	 * it only after it has already validated the payload text.
	 */
	TagData(final byte[] uid, final String category, final String payload) {
		this.uid = uid;
		this.category = category;
		this.payload = payload;
	}
	
	/**
	 * Builds an unknown-category record whose code is the uid as rendered by NfcLib.getUid, with
	 * no parameters.
	 */
	public TagData(final byte[] uid) {
		this(uid, AnalyzeTagResult.UNKNOWN_CATEGORY, NfcLib.getUid(uid), null);
	}
	
	public TagData(final byte[] uid, final String category, final String code, final Map<String, String> params) {
		Validate.notNull( uid );
		Validate.notBlank( code );
		
		// Params are optional; when present, null keys and null values are rejected before any
		// text is built.
		if( params != null ) {
			Validate.noNullElements( params.keySet() );
			Validate.noNullElements( params.values() );
		}
		
		this.uid = uid;
		this.category = category;
		
		StringBuilder payloadBuilder = new StringBuilder();
		payloadBuilder.append( code );
		if( params != null ) {
			// Entries are appended in the map's own iteration order, so the payload's parameter
			// order follows the kind of map passed in.
			for( Map.Entry<String, String> paramEntry : params.entrySet() ) {
				String paramKey = paramEntry.getKey();
				String paramValue = paramEntry.getValue();
				payloadBuilder.append( '|' ).append( paramKey ).append( '=' ).append( paramValue );
			}
		}
		
		this.payload = payloadBuilder.toString();
		
		// The built text is parsed back as a check. For example, code X with {room=12} gives
		// "X|room=12", which parses to the same code and map; a key containing whitespace makes
		// parsing fail, and the constructor throws IllegalArgumentException.
		PayloadParser payloadParser = new PayloadParser( payload );
		if( !payloadParser.isValid() ) {
			throw new IllegalArgumentException();
		}
	}
	
	public byte[] getUid() {
		return uid;
	}
	
	public String getCategory() {
		return category;
	}
	
	String getPayload() {
		return payload;
	}
	
	public String getCode() {
		// Reparses the payload on each call rather than caching the result.
		return new PayloadParser( payload ).getCode();
	}
	
	public Map<String, String> getParams() {
		return new PayloadParser( payload ).getParams();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString( StringLib.hex( uid ) );
		dest.writeString( category );
		dest.writeString( payload );
	}
	
	TagData(final Parcel parcel) {
		uid = StringLib.hexToByte( parcel.readString() );
		category = parcel.readString();
		payload = parcel.readString();
	}

}
