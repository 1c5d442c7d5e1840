package com.selrolix.common.nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;
import android.util.Log;

import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.Validate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * {@link NfcLib} è una classe di utilità per semplificare l'accesso ai dati di un
 * tag NFC utilizzando le classi SDK di Android
 */
public final class NfcLib {

	/**
	 * NDEF Type Name Format values 0 to 6. The TNF name array below is indexed by these values, so
	 * the two must stay in the same order.
	 */
	public static final short TNF_EMPTY          = 0x0;
	public static final short TNF_WELL_KNOWN     = 0x1;
	public static final short TNF_MIME_MEDIA     = 0x2;
	public static final short TNF_ABSOLUTE_URI   = 0x3;
	public static final short TNF_EXTERNAL_TYPE  = 0x4;
	public static final short TNF_UNKNOWN        = 0x5;
	public static final short TNF_UNCHANGED      = 0x6;

	public final static String TECH_ISODEP = IsoDep.class.getName();
	public final static String TECH_NFCA = NfcA.class.getName();
	public final static String TECH_NFCB = NfcB.class.getName();
	public final static String TECH_NFCF = NfcF.class.getName();
	public final static String TECH_NFCV = NfcV.class.getName();
	public final static String TECH_MIFARE_CLASSIC = MifareClassic.class.getName();
	public final static String TECH_MIFARE_ULTRALIGHT = MifareUltralight.class.getName();
	public final static String TECH_NDEF_FORMATABLE = NdefFormatable.class.getName();
	public final static String TECH_NDEF = Ndef.class.getName();

	/**
	 * Entry i is the name of TNF value i. logTag indexes it directly with getTnf().
	 */
	private final static String [] TNF = {
		"TNF_EMPTY","TNF_WELL_KNOWN", "TNF_MIME_MEDIA" ,
		 "TNF_ABSOLUTE_URI"	, "TNF_EXTERNAL_TYPE" , "TNF_UNKNOWN" , "TNF_UNCHANGED"
	};


	private static final String LOG_TAG = "NFC";
	/**
	 * External type used for Android application records. Create and match both use it, so they
	 * stay consistent.
	 */
	private static final String RTD_ANDROID_APP = "android.com:pkg";
	private static final String TEXT_PLAIN = "text/plain";
	/**
	 * Type, id and payload strings are always encoded and decoded as US-ASCII. On encoding,
	 * characters outside ASCII become '?', so non-ASCII strings can only match records holding '?'
	 * bytes.
	 */
	private static final String US_ASCII = "US-ASCII";

	private NfcLib() {
	}

	/**
	 * logTag fornisce informazioni diagnostiche relative al tag inviate
	 * tramite la generazione di un intent di tipo {@link NfcAdapter#ACTION_NDEF_DISCOVERED}
	 *
	 * @param intent intent che contiene le informazioni generate dal dispositivo NFC
	 */
	public static void logTag(Intent intent) {
		// Nothing is read from the intent unless DEBUG is loggable for the "NFC" tag. Callers pay
		// no cost when logging is off.
		if(!Log.isLoggable(LOG_TAG, Log.DEBUG)) {
			return;
		}
		Log.d(LOG_TAG, "Discovered com.example.android.nfcapp.tag with intent: " + intent);
		Tag tag = getTag(intent);
		Log.d(LOG_TAG, "Tag id: " + StringLib.hex(tag.getId()));
		String [] techList = tag.getTechList();
		for(String tech : techList) {
			Log.d(LOG_TAG, "Tag technology: " + tech);
		}
		NdefMessage[] messages = getNdefMessages(intent);
		if(messages != null) {
			Log.d(LOG_TAG, "NDEF messages number: " + messages.length);
			for(int i=0; i < messages.length; ++i) {
				NdefRecord records[] = messages[i].getRecords();
				Log.d(LOG_TAG, "NDEF  Message[" + i + "]: found " + records.length + " records");
				for(int ii=0; ii< records.length; ++ii) {
					short tnf = records[ii].getTnf();
					String type = getString(records[ii].getType());
					byte [] id = records[ii].getId();
					byte [] payload = records[ii].getPayload();
					// The TNF is used as an index into the TNF name array. The id and payload are
					// logged only when non-null.
					Log.d(LOG_TAG, "NDEF Record[" + i + "][" + ii + "]: " + TNF[(int)tnf] + ":" + type);
					if(id != null) {
						Log.d(LOG_TAG, "NDEF Record[" + i + "][" + ii + "]: id=" +StringLib.hex(id));
					}
					if(payload != null) {
						Log.d(LOG_TAG, "NDEF Record[" + i + "][" + ii + "]: payload=" + StringLib.hex(payload));
					}
				}
			}
		}
	}

	/**
	 * getTag fornisce il tag (cioè l'oggetto che si riferisce al dispositivo NFC)
	 * associato all'intent passato come parametro
	 *
	 * @param intent l'intent di tipo {@link NfcAdapter#ACTION_NDEF_DISCOVERED}
	 * generato dal sistema Android in presenza di un tag NFC
	 *
	 * @return il tag del dispositivo NFC
	 */
	public static Tag getTag(Intent intent) {
		Validate.notNull(intent);
		// Returns null when the intent has no EXTRA_TAG extra.
		return (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	}

	/**
	 * verifyTechs di un certo tag rispetto alle tecnologie indicate come parametri
	 *
	 * @param tag tag
	 * @param techs tecnologie da verificare; se il parametro è null oppure l'array è vuoto,
	 * il metodo ritorna sempre true
	 *
	 * @return
	 * <li> <b>false</b> se almeno una delle tecnologe indicate non è supportata dal tag
	 * <li> <b>true</b> se le tecnologie sono tutte supportate dal tag
	 */
	public static boolean verifyTechs(Tag tag, String ... techs) {
		Validate.notNull(tag);
		// With no technologies requested the check passes for any tag.
		if(techs == null || techs.length == 0) {
			return true;
		}
		String [] techList = tag.getTechList();
		// Every requested name must appear in the tag's tech list. Names are compared as full
		// class names, as in the TECH_ constants.
		for(String tech : techs) {
			boolean found = false;
			for(String t : techList) {
				if(t.equals(tech)) {
					found = true;
					break;
				}
			}
			if(!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * {@link #getUid(byte[], String, boolean)} restituisce l'UID di un tag
	 * con il formato parametro hex for byte (cioè due caratteri alfanumerici
	 * di senza nessun separatore)
	 *
	 * @param uid UID di tipo binario
	 *
	 * @return UID di formato stringa
	 */
	public static String getUid(byte [] uid) {
		// Hex digits with no separator, bytes in natural order.
		return getUid(uid, null, false);
	}

	/**
	 * {@link #getUid(byte[], String, boolean)} restituisce l'UID di un tag
	 * con il formato parametro byte separati dal carattere "separator", e con
	 * byte disposti in modo ordinario oppure in modo inverso (dall'ultimo al primo);
	 * il formato risultante è il seguente: (byte per esadecimale)
	 *
	 * <pre>
	 * [byte1][separator][byte2][separator]...[byteN]
	 * </pre>
	 *
	 * @param uid UID di tipo binario
	 * @param separator carattere separatore.
	 * Se il parametro è null non viene inserito alcun separatore
	 *
	 * @param reverseByte
	 * <li> <b>true</b> i byte vengono disposti partendo dall'ultimo fino al primo
	 * <li> <b>false</b> i byte vengono disposti in ordine normale
	 *
	 * @return UID di formato stringa
	 */
	public static String getUid(byte [] uid, String separator, boolean reverseByte) {
		Validate.notNull(uid);
		// Without reversing, the caller's array is used directly. Reversing builds a new array, so
		// uid itself is never modified.
		byte [] bytes = uid;
		if(reverseByte) {
			bytes = new byte[uid.length];
			for(int i=0; i < bytes.length; i++) {
				// Example: {0x04, 0x01, 0x02} becomes {0x02, 0x01, 0x04}.
				bytes[i] = uid[bytes.length-1-i];
			}
		}
		String sid = StringLib.hex(bytes);
		if(separator == null) {
			return  sid;
		}
		// The separator goes before every pair of hex characters except the first. Example:
		// "040102" with ":" gives "04:01:02". An empty uid gives "".
		StringBuilder sb = new StringBuilder();
		for(int i=0,n = sid.length(); i < n; i++) {
			if(i%2 == 0 && i != 0) {
				sb.append(separator);
			}
			sb.append(sid.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * {@link #getNdefMessages(Intent)} fornisce i messaggi NDEF di un tag.
	 *
	 * @param intent intent di tipo {@link NfcAdapter#ACTION_NDEF_DISCOVERED}
	 * generato dal sistema Android in presenza di un tag NFC
	 *
	 * @return array di messaggi, null se nessun messaggio NDEF contenuto nel tag
	 */
	public static NdefMessage[] getNdefMessages(Intent intent) {
		Validate.notNull(intent);
		// A missing EXTRA_NDEF_MESSAGES extra passes null through, so the result is null.
		return getNdefMessages(intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
	}

	/**
	 * {@link #getNdefMessages(Parcelable[])} converte un array di {@link Parcelable}
	 * in un array di messaggi NDEF.
	 *
	 * @param parcelables array
	 *
	 * @return array di messaggi NDEF, null se parcelables è null
	 */
	public static NdefMessage[] getNdefMessages(Parcelable [] parcelables) {
	    // A null input gives null, and an empty array gives an empty array. Each element is cast,
	    // so a non-NdefMessage element throws ClassCastException.
	    NdefMessage[] messages = null;
		if(parcelables != null) {
			messages = new NdefMessage[parcelables.length];
			for (int i = 0; i < parcelables.length; i++) {
				messages[i] = (NdefMessage) parcelables[i];
			}
		}
		return messages;
	}

	/**
	 * getSingleNdefRecord controlla che un array di messaggi NDEF abbia esattamente
	 * un solo messaggio con un solo record, altrimenti restituisce null
	 *
	 * @param messages array di messaggi NDEF
	 *
	 * @return ritorna l'unico record NDEF presente oppure null
	 */
	public static NdefRecord getSingleNdefRecord(NdefMessage[] messages) {
		return getSingleNdefRecord(messages, null, null, null, null);
	}
	/**
	 * {@link #getSingleNdefRecord(NdefMessage[], Short, String, String, String)}
	 * controlla che un array di messaggi NDEF abbia esattamente un messaggio
	 * con un solo record e che detto record superi i controlli subordinati ai parametri
	 * tnf, type, id e playload.
	 *
	 * @param messages array di messaggi NDEF
	 * @param tnf se è non nullo controlla se l'header del Type Name Format sia uguale a quello richiesto
	 * @param type se è non nullo controlla se l'header del Type corrisponda all'uguaglianza con detto type
	 * @param id se è non nullo controlla se il contenuto dell'Id corrisponda all'uguaglianza detto id
	 * @param payload se è non nullo controlla se il contenuto del payload corrisponda all'uguaglianza detto payload
	 *
	 * @return NdefRecord record (con criteri verificati) oppure null
	 */
	public static NdefRecord getSingleNdefRecord(NdefMessage[] messages, Short tnf, String type, String id, String payload) {
		// Zero messages, more than one message, or a null message all give null.
		if(messages != null && messages.length == 1 && messages[0] != null) {
			NdefRecord [] records =  messages[0].getRecords();
			if(records.length != 1) {
				return null;
			}
			NdefRecord nr = records[0];
			if(nr == null) {
				return null;
			}
			// Null criteria are not checked. With all four null, any single record is returned.
			if(matchNdefRecord(nr, tnf, type, id, payload)) {
				return nr;
			}
		}
		return null;
	}
	/**
	 * {@link #matchNdefRecord(NdefRecord, Short, String, String, String)}
	 * controlla le caratteristiche del record corrispondano a quelle passate come
	 * parametri.
	 *
	 * @param ndefRecord record
	 * @param tnf se è non nullo controlla se l'header del Type Name Format sia uguale a quello richiesto
	 * @param type se è non nullo controlla se l'header del Type corrisponda all'uguaglianza con detto type
	 * @param id se è non nullo controlla se il contenuto dell'Id corrisponda all'uguaglianza detto id
	 * @param payload se è non nullo controlla se il contenuto del payload corrisponda all'uguaglianza con detto payload
	 *
	 * @return true se tutti i parametri sono soddisfatti e false in caso contrario
	 */
	public static boolean matchNdefRecord(NdefRecord ndefRecord, Short tnf, String type, String id, String payload) {
		Validate.notNull(ndefRecord);
		if(tnf != null) {
			short hdrtnf = ndefRecord.getTnf();
			if(tnf.shortValue() != hdrtnf) {
				return false;
			}
		}
		if(type != null) {
			byte [] hdrtype = ndefRecord.getType();
			byte [] mtype;
			// getBytes only throws when US-ASCII is unavailable. That case counts as no match
			// instead of propagating.
			try {
				mtype = getBytes(type);
			}
			catch(IllegalStateException ex) {
				return false;
			}
			// The comparison is byte-exact and so case-sensitive: "text/plain" does not match
			// "Text/Plain".
			if(!Arrays.equals(hdrtype, mtype)) {
				return false;
			}
		}
		if(id != null) {
			byte [] hdrid = ndefRecord.getId();
			byte [] mid;
			try {
				mid = getBytes(id);
			}
			catch(IllegalStateException ex) {
				return false;
			}
			if(!Arrays.equals(hdrid, mid)) {
				return false;
			}
		}
		// The payload is compared with the ASCII bytes of the string. A binary payload matches
		// only if its bytes are those of an ASCII string.
		if(payload != null) {
			byte [] hdrpayload = ndefRecord.getPayload();
			byte [] mpayload;
			try {
				mpayload = getBytes(payload);
			}
			catch(IllegalStateException ex) {
				return false;
			}
			if(!Arrays.equals(hdrpayload, mpayload)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * writeNdefRecords scrive NdefRecords in un tag NFC
	 *
	 * @param tag tag nel quale inserire i record
	 * @param records record da scrivere
	 *
	 * @throws WriteNdefMessageException se si è verificato un errore in scrittura
	 */
	public static void writeNdefRecords(Tag tag, NdefRecord ... records) throws WriteNdefMessageException {
		writeNdefMessage(tag, new NdefMessage(records));
	}

	/**
	 * writeNdefMessage scrive {@link NdefMessage} in un tag NFC
	 *
	 * @param tag tag nel quale inserire il message
	 * @param message da scrivere
	 *
	 * @throws WriteNdefMessageException se si è verificato un errore in scrittura
	 */
	public static void writeNdefMessage(Tag tag, NdefMessage message) throws WriteNdefMessageException {
		Validate.notNull(tag); 	Validate.notNull(message);
		// A tag already holding NDEF is written through Ndef. NdefFormatable is used only when
		// Ndef.get returns null.
		Ndef ndef = Ndef.get(tag);
		if(ndef != null) {
			// Both checks run before connect, so a read-only or too-small tag fails without
			// opening a connection. The size check uses the serialized message length against
			// getMaxSize().
			if(!ndef.isWritable()) {
				throw new WriteNdefMessageException("Tag not writeable");
			}
			if(ndef.getMaxSize() < message.toByteArray().length) {
				throw new WriteNdefMessageException("NDEF message too large");
			}
			try {
				ndef.connect();
			} catch (IOException e) {
				throw new WriteNdefMessageException(e);
			}
			try	{
				ndef.writeNdefMessage(message);
			} catch (IOException e) {
				// Close errors are swallowed here so that the write failure is the reported cause.
				try {
					ndef.close();
				}
				catch(Exception ex) {
				}
				throw new WriteNdefMessageException(e);
			} catch (FormatException e) {
				try {
					ndef.close();
				}
				catch(Exception ex) {
				}
				throw new WriteNdefMessageException(e);
			}
			// A close failure after a successful write still throws, even though the message is
			// already on the tag.
			try {
				ndef.close();
			}
			catch(IOException ex) {
				throw new WriteNdefMessageException(ex);
			}
			return;
		}
		// Formatting writes the message as its initial content. A tag that is neither Ndef nor
		// NdefFormatable is rejected.
		NdefFormatable formatable = NdefFormatable.get(tag);
		if(formatable == null) {
			throw new WriteNdefMessageException("Tag not compatible with NDEF");
		}
		try {
			formatable.connect();
		} catch (IOException e) {
			throw new WriteNdefMessageException(e);
		}
		try	{
			formatable.format(message);
		} catch (IOException e) {
			try {
				formatable.close();
			}
			catch(Exception ex) {
			}
			throw new WriteNdefMessageException(e);
		} catch (FormatException e) {
			try {
				formatable.close();
			}
			catch(Exception ex) {
			}
			throw new WriteNdefMessageException(e);
		}
		try {
			formatable.close();
		}
		catch(IOException ex) {
			throw new WriteNdefMessageException(ex);
		}
	}

	/**
	 * {@link #createEmptyNdefRecord()} crea un {@link NdefRecord} vuoto
	 *
	 * @return record vuoto
	 */
	public static NdefRecord createEmptyNdefRecord() {
		// TNF_EMPTY with empty type, id and payload arrays.
		return new NdefRecord(TNF_EMPTY, new byte [0], new byte[0], new byte[0]);
	}
	/**
	 * {@link #createAndroidApplicationNdefRecord(String)} crea un record contenente
	 * il nome del package di una applicazione
	 *
	 * @param packageName nome del package relativo all'applicazione
	 *
	 * @return il record per l'applicazione
	 */
	public static NdefRecord createAndroidApplicationNdefRecord(String packageName) {
		Validate.notNull(packageName);
		// The record has no id, and the package name in ASCII is its payload.
		return createExternalTypeNdefRecord(RTD_ANDROID_APP, null, getBytes(packageName));
	}

	/**
	 * {@link #matchAndroidApplicationNdefRecord(NdefRecord, String)} controlla
	 * il messaggio NDEF corrisponda ad un {@link NdefRecord} di applicazione
	 * e all'eguaglianza di detta applicazione con il package passato come
	 * parametro
	 *
	 * @param record record da controllare
	 * @param packageApp nome del package da confrontare
	 *
	 * @return
	 * <li> <b>true</b> se il record è di tipo applicazione e il package è
	 * uguale a quello richiesto
	 * <li> <b>false</b> se il record è di tipo applicazione e il package
	 * è diverso da quello richiesto (o il record è di tipo diverso)
	 */
	public static boolean matchAndroidApplicationNdefRecord(NdefRecord record, String packageApp) {
		Validate.notNull(record); Validate.notNull(packageApp);
		// The package name is compared against the payload. The id is not checked.
		return matchNdefRecord(record, TNF_EXTERNAL_TYPE, RTD_ANDROID_APP, null, packageApp);
	}

	/**
	 * {@link #createExternalTypeNdefRecord(String, byte[], byte[])} genera
	 * un NdefRecord di tipo TNF_EXTERNAL_TYPE (external type).
	 *
	 * @param type type alfanumerico
	 * @param id id: se l'id è null viene usato un array vuoto
	 * @param payload payload del record: se null viene usato un array vuoto
	 *
	 * @return record NDEF
	 */
	public static NdefRecord createExternalTypeNdefRecord(String type, byte [] id, byte [] payload) {
		Validate.notNull(type);
		// Null id and payload become empty arrays before the record is built.
		if(id == null) {
			id = new byte[0];
		}
		if(payload == null) {
			payload = new byte[0];
		}
		return new NdefRecord(TNF_EXTERNAL_TYPE, getBytes(type), id, payload);
	}

	/**
	 * {@link #matchExternalTypeNdefRecord(NdefRecord, String, String, String)}
	 * controlla che il record sia di tipo TNF_EXTERNAL_TYPE e che
	 * il type, l'id e il payload siano uguali a quelli richiesti (se detti parametri non sono nulli)
	 *
	 * @param ndefRecord record NDEF da controllare
	 * @param type tipo
	 * @param id se non null l'id del record deve essere uguale a quello indicato
	 * @param payload se non null il payload del record deve essere uguale a quello indicato
	 *
	 * @return
	 * <li> <b>true</b> se il tipo è quello indicato e l'id e il payload sono uguali a quelli desiderati
	 * <li> <b>false</b> in tutti gli altri casi
	 */
	public static boolean matchExternalTypeNdefRecord(NdefRecord ndefRecord, String type, String id, String payload) {
		Validate.notNull(ndefRecord);
		return matchNdefRecord(ndefRecord, TNF_EXTERNAL_TYPE, type, id, payload);
	}

	/**
	 * {@link #createMimeTextPlain(String)} genera un {@link NdefRecord}
	 * di tipo TEXT_PLAIN ("text/plain")
	 *
	 * @param payload testo
	 *
	 * @return record NDEF
	 */
	public static NdefRecord createMimeTextPlain(String payload) {
		// TNF_WELL_KNOWN with type "text/plain" and no id. matchMimeTextPlain checks the same TNF
		// and type, so changing one requires changing the other.
		return new NdefRecord(TNF_WELL_KNOWN, getBytes(TEXT_PLAIN), null, getBytes(payload));
	}

	/**
	 * {@link #matchMimeTextPlain(NdefRecord, String)} controlla che il record sia di tipo
	 * TEXT_PLAIN ("text/plain") e che il payload sia uguale a quello richiesto
	 *
	 * @param ndefRecord record NDEF da controllare
	 * @param payload payload; se null non viene controllato
	 *
	 * @return
	 * <li> <b>true</b> se il tipo è quello indicato e il payload è uguale a quello desiderato
	 * <li> <b>false</b> in tutti gli altri casi
	 */
	public static boolean matchMimeTextPlain(NdefRecord ndefRecord, String payload) {
		Validate.notNull(ndefRecord);
		// Only TNF, type and payload are checked; any id is accepted.
		return matchNdefRecord(ndefRecord, TNF_WELL_KNOWN, TEXT_PLAIN, null, payload);
	}

	/**
	 * Turns the checked UnsupportedEncodingException into IllegalStateException. The match methods
	 * catch it and report no match.
	 */
	private static byte [] getBytes(String value) {
		try {
			return value.getBytes(US_ASCII);
		}
		catch(UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Same wrapping as getBytes, for decoding record types in logTag.
	 */
	private static String getString(byte [] bytes) {
		try {
			return new String(bytes,US_ASCII);
		}
		catch(UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

}
