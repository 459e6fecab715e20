/*
 * Shared base for the SDK dialogs. It removes the title bar, and subclasses toggle the loading
 * overlay by view id instead of holding a reference to it.
 */
package com.IxmeRex.sdk_android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.IxmeRex.sdk_android.R;

/**
 * Base of the SDK's screens: a dialog without a title whose layout may hold the loading overlay
 * R.id.loadingView.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showLoadingView() {
        setLoadingVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        setLoadingVisibility(View.GONE);
    }

    /**
     * Both public methods come through here. findViewById returns null when the layout has no
     * R.id.loadingView, so dialogs without the overlay, such as LoadingDialog, are left untouched.
     */
    private void setLoadingVisibility(int visibility) {
        View loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }
}
