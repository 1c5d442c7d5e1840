/*
 * Contract for an object whose note text NoteDialog reads to prefill its field and replaces with
 * the entered text.
 */
package com.selrolix.common.dialogs;

public interface NoteHolder {

	String getNote();

	void setNote(String note);
}
