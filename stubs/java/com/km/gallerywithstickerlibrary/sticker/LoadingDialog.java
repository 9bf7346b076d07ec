package com.km.gallerywithstickerlibrary.sticker;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the maker's loading dialog: a spinner that shows as soon as it is built.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("Loading…");
        setCancelable(false);
        show();
    }
}
