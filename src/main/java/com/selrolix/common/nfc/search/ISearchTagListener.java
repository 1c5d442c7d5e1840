package com.selrolix.common.nfc.search;

import android.nfc.Tag;

/**
 * Implemented by the activity that starts the search. The ReturnCode passed to searchTag comes
 * back unchanged, so the activity can tell concurrent requests apart.
 */
public interface ISearchTagListener<ReturnCode> {
	/**
	 * onSearchTagResult permette di ritornare all'interno
	 * della activity il risultato della lettura del tag
	 *
	 * @param tagUid tagUid restituito da {@link ISearchTagHandler#getTagUid(Tag, android.nfc.NdefMessage[])}
	 * @param tag tag letto
	 * @param requestCode codice originale con il quale {@link ISearchTagHandler#searchTag} è stato chiamato
	 */
	public void onSearchTagResult(String tagUid, Tag tag, ReturnCode requestCode);
}
