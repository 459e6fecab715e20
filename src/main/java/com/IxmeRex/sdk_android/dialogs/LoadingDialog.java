/*
 * A blocking progress dialog built in code, with no layout file.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;

/**
 * A dialog holding only a spinner.
 */
public class LoadingDialog extends CustomDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside taps do not dismiss it, so code must close it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
