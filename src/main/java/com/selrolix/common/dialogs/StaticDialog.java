/*
 * A single static helper that builds and shows an alert with a title, a message and an "Ok" button
 * that runs the caller's listener.
 */
package com.selrolix.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class StaticDialog {
    public static void showAlertDialog(Context context, String title, String message,
                                       DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", onOkClick);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
