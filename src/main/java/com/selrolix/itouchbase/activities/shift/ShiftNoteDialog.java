/*
 * Sends an operator's edited note to the server when the note dialog is confirmed. onClick writes
 * the new note into the holder at once and starts a RequestShiftNoteWebApiTask.
 * ResponseShiftNoteListener then stores either the note the server returned or, on failure, the
 * note that was saved before the change.
 */
package com.selrolix.itouchbase.activities.shift;

import android.view.View;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.NoteDialog;
import com.selrolix.common.dialogs.NoteHolder;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.shift.ShiftOperator;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import retrofit2.Call;

public class ShiftNoteDialog extends NoteDialog {

    @Override
    protected void onClick(BaseActivity activity, String note, View view) {
        // The holder is lost when the dialog is re-created; nothing is sent then.
        if (getNoteHolder() == null) return;
        // Example: with a stored note "a", confirming "a" sends nothing, while confirming "b"
        // shows "b" at once and a failed call sets it back to "a". A null stored note always leads
        // to a request.
        if ((getNoteHolder().getNote() == null) || (!getNoteHolder().getNote().equals(note))) {
            // The old value is captured before the holder is overwritten so that the listener can
            // roll back to it.
            String previousNote = getNoteHolder().getNote();
            getNoteHolder().setNote(note);

            // The holder must be a ShiftOperator for this cast. extraParams carries its server OID
            // at index 0 and the new note at index 1, the order in which makeWebAPICall reads them
            // back.
            WebApiTask<BaseWebApiRequest, SearchResponseInstance<ShiftOperator>> requestWebTask = new RequestShiftNoteWebApiTask(
                    activity,
                    new ResponseShiftNoteListener(getNoteHolder(), previousNote),
                    activity.getString(R.string.wait),
                    activity.getString(R.string.loading),
                    new Object[]{((ShiftOperator) getNoteHolder()).getServerOId(), getNoteHolder().getNote()});
            requestWebTask.execute(new BaseWebApiRequest());
        }
    }

    private class RequestShiftNoteWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<ShiftOperator>> {

        public RequestShiftNoteWebApiTask(BaseActivity activity, IWebApiTaskListener<SearchResponseInstance<ShiftOperator>> listener, String waitMessage, String loadingMessage, Object[] extraParams) {
            super(activity, listener, SearchResponseInstance.class, null, waitMessage, loadingMessage, extraParams);
        }

        @Override
        public Call<SearchResponseInstance<ShiftOperator>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] extraParams) {
            // The casts depend on the index order set in onClick. A non-Long at index 0 throws
            // ClassCastException.
            return service.SetNoteToShiftOperator(request.getAuthInfo(), (Long) extraParams[0], (String) extraParams[1]);
        }
    }

    private class ResponseShiftNoteListener implements IWebApiTaskListener<SearchResponseInstance<ShiftOperator>> {
        NoteHolder noteHolder;
        String previousNote;

        public ResponseShiftNoteListener(NoteHolder noteHolder, String previousNote) {
            this.noteHolder = noteHolder;
            this.previousNote = previousNote;
        }

        @Override
        public void onResult(SearchResponseInstance<ShiftOperator> result) {
            // On failure a toast is shown and the holder gets back the note it had before
            // sending.
            if (result.isSuccess()) {
                // The note returned by the server replaces the local text, so any change the
                // server makes to it is what the holder keeps.
                noteHolder.setNote(result.result.getNote());
            } else {
                noteHolder.setNote(previousNote);
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }
}
