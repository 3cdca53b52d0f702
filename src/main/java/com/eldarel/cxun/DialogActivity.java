/*
 * Displays one pushed message in an alert dialog whose title and body come from the starting
 * intent's "title" and "neirong" extras, and ends the activity once that dialog goes away.
 */
package com.eldarel.cxun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a push message's "title" and "neirong" in a dialog; closing the dialog finishes it.
 */
public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("title"))
                .setMessage(getIntent().getStringExtra("neirong"))
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The listener runs on every dismissal (the positive button, the back key
                        // or a tap outside), so the activity does not stay open behind a closed
                        // dialog.
                        finish();
                    }
                })
                .show();
    }
}
