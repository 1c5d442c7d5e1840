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

/**
 * Note dialog for a shift operator. The holder must be a ShiftOperator, because onClick casts it
 * to read the server id.
 */
public class ShiftNoteDialog extends NoteDialog {

    @Override
    protected void onClick(BaseActivity activity, String note, View view) {
        // A request is sent only when the note was null or has changed. The holder gets the new
        // note first, and a successful response then replaces it with the note the server returns.
        if ((getNoteHolder().getNote() == null) || (!getNoteHolder().getNote().equals(note))) {
            getNoteHolder().setNote(note);

            WebApiTask<BaseWebApiRequest, SearchResponseInstance<ShiftOperator>> requestWebTask = new RequestShiftNoteWebApiTask(
                    activity,
                    new ResponseShiftNoteListener(getNoteHolder()),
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
            return service.SetNoteToShiftOperator(request.getAuthInfo(), (Long) extraParams[0], (String) extraParams[1]);
        }
    }

    private class ResponseShiftNoteListener implements IWebApiTaskListener<SearchResponseInstance<ShiftOperator>> {
        NoteHolder noteHolder;

        public ResponseShiftNoteListener(NoteHolder noteHolder) {
            this.noteHolder = noteHolder;
        }

        @Override
        public void onResult(SearchResponseInstance<ShiftOperator> result) {
            // On failure only a toast is shown. The note set locally before sending stays in the
            // holder.
            if (result.isSuccess()) {
                noteHolder.setNote(result.result.getNote());
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }
}
