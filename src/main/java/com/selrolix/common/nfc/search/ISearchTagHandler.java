package com.selrolix.common.nfc.search;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.BaseActivity;

import java.io.Serializable;

/**
 * Serializable because the handler instance is stored in the search dialog's arguments and read
 * back when a tag is read, together with the return code. The caller must be a BaseActivity
 * that implements ISearchTagListener.
 */
public interface ISearchTagHandler extends Serializable {

	/**
	 * {@link #getReturnCode()} permette di recuperare il returnCode della dialog
	 * di ricerca NFC
	 *
	 * @return returnCode indicato in partenza
	 */
	public Serializable getReturnCode();
	/**
	 * getTagUid restituisce l'identificatore del tag a partire dal tag
	 * e dai messaggi NDEF letti dal tag
	 *
	 * @param tag tag
	 * @param ndefMessages messaggi NDEF
	 *
	 * @return stringa
	 */
	public String getTagUid(Tag tag, NdefMessage[] ndefMessages);
	/**
	 * Avvia la ricerca di un tag NFC per conto dell'activity chiamante
	 *
	 * @param caller activity chiamante, che riceve il risultato
	 * @param requestCode codice restituito insieme al risultato
	 */
	public void searchTag(BaseActivity caller, Serializable requestCode);
}
