/*
 * Reads, writes and locks tags whose NDEF message carries an encrypted external-type record.
 * analyzeTag and lockTag pick a supported Mifare tag type, find the record and pass it to
 * analyzeNdefRecord. That method decrypts the payload, splits it into domain, payload and system
 * id, and matches the domain against the current organization. writeTag and writeShortTag build
 * the same text in reverse, encrypt it with the shared Crypter, write it and can then lock the
 * tag. The Crypter is built once, lazily, and if that build fails every encrypt or decrypt call
 * fails.
 */
package com.selrolix.itouchbase.tag;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Environment;

import com.selrolix.common.libs.Crypter;
import com.selrolix.common.libs.SecurityLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.Validate;
import com.selrolix.common.nfc.MifareLib;
import com.selrolix.common.nfc.MifareUltralightLib;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.WriteNdefMessageException;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.tag.types.MifareTagType;
import com.selrolix.itouchbase.tag.types.MifareUltralightTagType;
import com.selrolix.itouchbase.tag.types.TagType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;

public final class YouTouchTagLib {
	
	public static final String SYSTEM_ID = "A4W";
	
	
	/**
	 * External type that marks the record of interest; records of any other type are ignored when
	 * reading.
	 */
	private static final String YOUTOUCH_RECORD_TYPE = "i.c:yt";
	/**
	 * Both the record id, which holds the category, and the decrypted payload text are converted
	 * with this charset.
	 */
	private static final String CHARACTER_ENCODING = "US-ASCII";
	
	
	private YouTouchTagLib() {
	}
	

	/**
	 * Checks run in order and the first match decides. A chip that is not supported is unknown. A
	 * supported chip without NDEF tech, without exactly one message, or without the marked record
	 * counts as formattable and carries the tag type's precode. Otherwise the record itself
	 * decides the result.
	 */
	public static AnalyzeTagResult analyzeTag(Tag tag, NdefMessage[] messages) {
		Validate.notNull( tag );
		TagType type = null;
		if( isNdefFormattable( tag ) ) {
			type = detectTagType( tag );
		}
		if( type == null ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.UNKNOWN_TAG, null, tag.getId(), null );
		}
		// IMPORTANTE: Leggere il commento in isNdefFormattable.
		if( !NfcLib.verifyTechs( tag, NfcLib.TECH_NDEF ) ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.FORMATTABLE_TAG, null, tag.getId(),  type.getPrecode( tag ) );
		}
		if( messages == null || messages.length != 1 || messages[0] == null ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.FORMATTABLE_TAG, null, tag.getId(), type.getPrecode( tag ) );
		}
		
		NdefRecord theYouTouchRecord = null;
		NdefRecord[] records = messages[0].getRecords();
		// Only the first matching record is used.
		for( NdefRecord record : records ) {
			if( NfcLib.matchExternalTypeNdefRecord( record, YOUTOUCH_RECORD_TYPE, null, null ) ) {
				theYouTouchRecord = record;
				break;
			}
		}
		if( theYouTouchRecord == null ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.FORMATTABLE_TAG, null, tag.getId(), type.getPrecode( tag ) );
		}
	
		return analyzeNdefRecord( tag, type, theYouTouchRecord );
	}
	
	/**
	 * An unsupported tag returns false rather than throwing, so false means either not locked or
	 * not a handled chip.
	 */
	public static boolean isTagLocked(Tag tag) {
		Validate.notNull( tag );
		TagType type = null;
		if( isNdefFormattable( tag ) ) {
			type = detectTagType( tag );
		}
		if( type == null ) {
			return false;
		}
		return type.verifyLock( tag );
	}
	
	private static boolean isNdefFormattable(Tag tag) {
		// IMPORTANTE: Un tag è considerato formattabile se espone la tech NdefFormatable oppure la Ndef;
		// le analisi successive filtrano i casi che non riguardano i tag gestiti.
		return NfcLib.verifyTechs( tag, NfcLib.TECH_NDEF_FORMATABLE ) || NfcLib.verifyTechs( tag, NfcLib.TECH_NDEF );
	}
	
	/**
	 * Any failure to decode the id, an empty payload, failed decryption or malformed text gives an
	 * invalid-format result. A well-formed tag from another organization gives an unknown result.
	 * Otherwise the lock state chooses between unlocked and valid.
	 */
	private static AnalyzeTagResult analyzeNdefRecord(Tag tag, TagType type, NdefRecord theYouTouchRecord) {
		byte[] ndefRecordId = theYouTouchRecord.getId();
		// A record without an id leaves the category null.
		String ytCategory = null;
		if( ndefRecordId != null ) {
			try {
				ytCategory = new String( ndefRecordId, CHARACTER_ENCODING );
			} catch( UnsupportedEncodingException e ) {
				return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
			}
		}
		byte[] ytCrypted = theYouTouchRecord.getPayload();
		if( ytCrypted == null || ytCrypted.length == 0 ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}
		
		byte[] ytDecrypted = null;
		try {
			// Any exception from decryption is turned into an invalid-format result, including the
			// one raised when the Crypter could not be built.
			ytDecrypted = getCrypterInstance().decrypt( ytCrypted );
		} catch( Exception e ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}
		String ytText = null;
		boolean testing = false;
		try {
			ytText = new String( ytDecrypted, CHARACTER_ENCODING );
		} catch( UnsupportedEncodingException e ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}
		//FLAG PER IL TESTING DI LETTURA TAG
		if(App.getInstance().getMetaData().getBoolean("tag_ReadDecypherMode", false)) {
			testing = true;
		}
		
		if(testing) {
			String txtRecord = "Record id: " + ytCategory + "\n";
			txtRecord 		+= "Payload decripted: " + ytText + "\n";
			txtRecord 		+= "Uid: " +  NfcLib.getUid( tag.getId() );
			try {
				File file = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "tag_log.txt");
				FileOutputStream outputStream =  new FileOutputStream(file, true);
				try {
					OutputStreamWriter out = new OutputStreamWriter(outputStream);
					out.append(txtRecord+"\n\n");
					out.close();
				} finally {
					outputStream.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("Impossibile scrivere su file il log:"+txtRecord+"; Errore:"+e.getMessage());
			} 
			throw new RuntimeException(txtRecord);
			
		}
		
		// The expected text is a leading '|', the domain, '|', the payload, then optionally '|'
		// and a system id. For "|ORG1|C42|A4W" the search from index 1 finds '|' at 5, so the
		// domain is ORG1. tabPos < 2 rejects text with no second separator (-1) and an empty
		// domain (separator at 1).
		int pos = 1;
		int tabPos = ytText.indexOf( '|', pos );
		if( tabPos < 2 || ytText.charAt( 0 ) != '|' ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}
		String ytDomain = ytText.substring( pos, tabPos );
		if( StringLib.containsWhitespace( ytDomain ) ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}
		
		pos = tabPos + 1;
		// The payload runs up to the next '|'. In the example the search from 6 finds '|' at 9,
		// giving payload C42 and system id A4W. With no further separator, as in "|ORG1|C42", the
		// system id is empty.
		tabPos = ytText.indexOf( '|', pos );
		String tagPayload;
		String systemId;
		if( tabPos > 0 ) {
			tagPayload = ytText.substring( pos, tabPos );
			systemId = ytText.substring( tabPos + 1 );
		} else {
			tagPayload = ytText.substring( pos );
			systemId = "";
		}
		if( !new PayloadParser( tagPayload ).isValid() ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_INVALID_FORMAT, null, tag.getId(), null );
		}

		// The system id decides which organization field the domain must equal: exactly SYSTEM_ID
		// means the guid, and anything else, including empty, means the code.
		if( !checkOrganizationTag( tag, systemId.equals( SYSTEM_ID ), ytDomain ) ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.UNKNOWN_TAG, null, tag.getId(), null );
		}

		// The category may be null here when the record had no id.
		TagData tagData = new TagData( tag.getId(), ytCategory, tagPayload );
		if( !type.verifyLock( tag ) ) {
			return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_UNLOCKED_TAG, ytDomain, tagData, null );
		}
		return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG, ytDomain, tagData, null );
	}
	
	private static boolean checkOrganizationTag(Tag tag, boolean tagSystemId, String ytDomain) {
		if( tagSystemId ) {
			 
			if( ytDomain.equals( DomainManager.getDomain().getOrganizationGuid() ) ) {
				return true;
			}
		} else {
			if( ytDomain.equals( DomainManager.getDomain().getOrganizationCode() ) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a valid result without reading tag content. The TagData has the unknown category and
	 * a code made from the uid, and the given domain is used as passed.
	 */
	public static AnalyzeTagResult getUnknownCategoryAnalyzeTagResult(Tag tag, String domain) {
		Validate.notNull( tag );
		TagData tagData = new TagData(tag.getId() );
		return new AnalyzeTagResult( AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG, domain, tagData, null );
	}
	
	/**
	 * Requires a supported chip but, unlike analyzeTag, does not check NDEF techs. The TagData
	 * constructor validates code and params, so bad input throws IllegalArgumentException before
	 * anything is written.
	 */
	public static AnalyzeTagResult writeTag(Tag tag, String domain, String category, String code, Map<String, String> params, boolean lock, final NdefRecord[] additionalRecords) throws WriteNdefMessageException {
		Validate.notNull( tag );
		Validate.notNull( domain );
		Validate.notNull( code );
		final TagData tagData;
		final TagType type = detectTagType( tag );
		if( type == null ) {
			throw new WriteNdefMessageException();
		}
		
		tagData = new TagData( tag.getId(), category, code, params );
		final String payload = tagData.getPayload();
		final String payloadToWrite;
		// With domain ORG1 and payload C42 the encrypted text is "|ORG1|C42|A4W", which a later
		// read matches against the organization guid. An empty domain writes the bare payload.
		if( !domain.isEmpty() ) {
			payloadToWrite = '|' + domain + '|' + payload + "|" + SYSTEM_ID;
		} else {
			payloadToWrite = payload;
		}

		final byte[] payloadEncrypted;
		try {
			payloadEncrypted = getCrypterInstance().crypt( payloadToWrite.getBytes( CHARACTER_ENCODING ) );
		} catch( GeneralSecurityException e ) {
			throw new WriteNdefMessageException( e );
		} catch( UnsupportedEncodingException e ) {
			throw new WriteNdefMessageException( e );
		}
		
		final byte[] recordTypeAndId;
		try {
			// The category becomes the record id; a null category passes a null id, which reads
			// back as a null category.
			recordTypeAndId = category != null ? category.getBytes( CHARACTER_ENCODING ) : null ;
		} catch( UnsupportedEncodingException e ) {
			throw new WriteNdefMessageException( e );
		}
		final NdefRecord mainNdefRecord = NfcLib.createExternalTypeNdefRecord( YOUTOUCH_RECORD_TYPE, recordTypeAndId, payloadEncrypted );
		
		final NdefRecord[] ndefRecordsToWrite;
		// When given, additionalRecords sets the length and order of the message: each null slot
		// receives the main record and the other slots are written as given. For example {null, r}
		// writes the main record, then r. A null array writes the main record alone.
		if( additionalRecords == null ) {
			ndefRecordsToWrite = new NdefRecord[] { mainNdefRecord };
		} else {
			ndefRecordsToWrite = new NdefRecord[ additionalRecords.length ];
			for( int i = 0; i < ndefRecordsToWrite.length; i++ ) {
				ndefRecordsToWrite[ i ] = additionalRecords[ i ] != null ? additionalRecords[ i ] : mainNdefRecord ;
			}
		}
		NfcLib.writeNdefRecords( tag, ndefRecordsToWrite );
		
		// Locking happens after the write, so a failed lock leaves the new content on the tag and
		// is reported as WriteNdefMessageException.
		if( lock ) {
			try {
				type.lock( tag );
			} catch( IOException e ) {
				throw new WriteNdefMessageException( e );
			}
		}
		// The result matches what writeTag did: valid when locked, unlocked otherwise.
		final int resultType = lock ? AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG : AnalyzeTagResult.RESULTS.YOUTOUCH_UNLOCKED_TAG ;
		return new AnalyzeTagResult( resultType, domain, tagData, null );
		
	}
	
	/**
	 * Same steps as writeTag except that the text ends with an empty system id, as in
	 * "|ORG1|C42|", so a later read matches the domain against the organization code rather than
	 * the guid.
	 */
	public static AnalyzeTagResult writeShortTag(Tag tag, String domain, String category, String code, Map<String, String> params, boolean lock, final NdefRecord[] additionalRecords) throws WriteNdefMessageException {
		Validate.notNull( tag );
		Validate.notNull( domain );
		Validate.notNull( code );
		final TagData tagData;
		final TagType type = detectTagType( tag );
		if( type == null ) {
			throw new WriteNdefMessageException();
		}
		
		tagData = new TagData( tag.getId(), category, code, params );
		final String payload = tagData.getPayload();
		final String payloadToWrite;
		if( !domain.isEmpty() ) {
			payloadToWrite = '|' + domain + '|' + payload + "|";
		} else {
			payloadToWrite = payload;
		}

		final byte[] payloadEncrypted;
		try {
			payloadEncrypted = getCrypterInstance().crypt( payloadToWrite.getBytes( CHARACTER_ENCODING ) );
		} catch( GeneralSecurityException e ) {
			throw new WriteNdefMessageException( e );
		} catch( UnsupportedEncodingException e ) {
			throw new WriteNdefMessageException( e );
		}
		
		final byte[] recordTypeAndId;
		try {
			recordTypeAndId = category != null ? category.getBytes( CHARACTER_ENCODING ) : null ;
		} catch( UnsupportedEncodingException e ) {
			throw new WriteNdefMessageException( e );
		}
		final NdefRecord mainNdefRecord = NfcLib.createExternalTypeNdefRecord( YOUTOUCH_RECORD_TYPE, recordTypeAndId, payloadEncrypted );
		
		final NdefRecord[] ndefRecordsToWrite;
		if( additionalRecords == null ) {
			ndefRecordsToWrite = new NdefRecord[] { mainNdefRecord };
		} else {
			ndefRecordsToWrite = new NdefRecord[ additionalRecords.length ];
			for( int i = 0; i < ndefRecordsToWrite.length; i++ ) {
				ndefRecordsToWrite[ i ] = additionalRecords[ i ] != null ? additionalRecords[ i ] : mainNdefRecord ;
			}
		}
		NfcLib.writeNdefRecords( tag, ndefRecordsToWrite );
		
		if( lock ) {
			try {
				type.lock( tag );
			} catch( IOException e ) {
				throw new WriteNdefMessageException( e );
			}
		}
		final int resultType = lock ? AnalyzeTagResult.RESULTS.YOUTOUCH_VALID_TAG : AnalyzeTagResult.RESULTS.YOUTOUCH_UNLOCKED_TAG ;
		return new AnalyzeTagResult( resultType, domain, tagData, null );
		
	}


	/**
	 * Locks only a tag that analyzeNdefRecord reports as unlocked and belonging to this
	 * organization. Every other outcome returns false, including a tag that is already locked and
	 * an I/O failure while locking.
	 */
	public static boolean lockTag(Tag tag, NdefMessage[] messages) {
		Validate.notNull( tag );
		TagType type = null;
		if( isNdefFormattable( tag ) ) {
			type = detectTagType( tag );
		}
		if( type == null ) {
			return false;
		}
		// IMPORTANTE: Leggere il commento in isNdefFormattable.
		if( !NfcLib.verifyTechs( tag, NfcLib.TECH_NDEF ) ) {
			return false;
		}
		if( messages == null || messages.length != 1 || messages[0] == null ) {
			return false;
		}
		
		NdefRecord theYouTouchRecord = null;
		NdefRecord[] records = messages[0].getRecords();
		for( NdefRecord record : records ) {
			if( NfcLib.matchExternalTypeNdefRecord( record, YOUTOUCH_RECORD_TYPE, null, null ) ) {
				theYouTouchRecord = record;
				break;
			}
		}
		if( theYouTouchRecord == null ) {
			return false;
		}
	
		AnalyzeTagResult result = analyzeNdefRecord( tag, type, theYouTouchRecord );
		if( (result.getResult() == AnalyzeTagResult.RESULTS.YOUTOUCH_UNLOCKED_TAG) ) {
			try {
				type.lock( tag );
				return true;
			} catch( IOException e ) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Two chip families are accepted: Classic when MifareLib reports type 2, and Ultralight when
	 * MifareUltralightLib reports type 1 or 2. Classic is checked first, so a tag exposing both
	 * techs is judged only as Classic. Each call returns a new TagType.
	 */
	private static TagType detectTagType(Tag tag) {
		if( NfcLib.verifyTechs( tag, NfcLib.TECH_MIFARE_CLASSIC ) ) {
			int mifareType = MifareLib.getType( tag );
			if( mifareType != 2 ) {
				return null;
			}
			return new MifareTagType();
		}
		if( NfcLib.verifyTechs( tag, NfcLib.TECH_MIFARE_ULTRALIGHT ) ) {
			int mifareUltralightType = MifareUltralightLib.getType( tag );
			if( mifareUltralightType != 1 && mifareUltralightType != 2 ) {
				return null;
			}
			return new MifareUltralightTagType();
		}
		return null;
	}

	
	/**
	 * The nested holder delays building the Crypter until first use; the JVM runs the static
	 * initializer once. If a GeneralSecurityException occurs during setup, INSTANCE stays null for
	 * the rest of the process.
	 */
	private static class CrypterHolder {
		private static class LazyHolder {
			static final Crypter INSTANCE;
			static {
				byte[] key = new byte[] { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };
				Crypter c = null;
				try {
					c = SecurityLib.getCrypter( key, "DES" );
				} catch( GeneralSecurityException e ) {
				}
				INSTANCE = c;
			}
		}
		static final Crypter getInstance() {
			return LazyHolder.INSTANCE;
		}
	}

	/**
	 * Turns a missing Crypter into GeneralSecurityException, so callers handle a setup failure
	 * through the same path as an encryption failure.
	 */
	private static Crypter getCrypterInstance() throws GeneralSecurityException {
		Crypter c = CrypterHolder.getInstance();
		if( c == null ) {
			throw new GeneralSecurityException();
		}
		return c;
	}
	
}
