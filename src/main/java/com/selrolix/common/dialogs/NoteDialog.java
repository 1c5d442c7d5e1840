/*
 * Text dialog for editing the note of a NoteHolder: it shows the keyboard, preloads the holder's
 * note and writes the text back on OK or Go. The holder is a plain field, not stored in the
 * arguments. After the fragment is re-created it is null, so the dialog then neither preloads nor
 * saves anything.
 */
package com.selrolix.common.dialogs;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.R;

public class NoteDialog extends BaseTextDialog {

	NoteHolder noteHolder;

	public NoteDialog() {
		super(DialogConfig.OK_BUTTON);
		setTitleById(R.string.note_dialog_title);
		setLabelById(R.string.note_dialog_label);
		setShowKeyboard(true);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		setCancelable(true);
	}

	public NoteHolder getNoteHolder() {
		return noteHolder;
	}

	public void setNoteHolder(NoteHolder noteHolder) {
		this.noteHolder = noteHolder;
	}

	@Override
	protected void configureEditText(EditText editText) {
		// Multi-line plain text; runs after the default value is applied, so the holder's note
		// replaces it.
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setSingleLine(false);
		if (noteHolder != null) {
			editText.setText(noteHolder.getNote());
		}
	}

	@Override
	protected void onClick(BaseActivity activity, String text, View view) {
		// Without a holder the entered text is dropped.
		if (noteHolder != null) {
			noteHolder.setNote(text);
		}
	}
}
