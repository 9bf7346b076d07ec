package com.km.gallerywithstickerlibrary.sticker;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the maker's gallery-with-sticker library's loading dialog: a spinner that shows
 * itself as soon as it is made and goes with dismiss().
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("Loading…");
        setCancelable(false);
        show();
    }
}
