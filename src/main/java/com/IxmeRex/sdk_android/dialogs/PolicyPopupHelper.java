/*
 * Drives a policy overlay that lives inside a CustomDialog's layout: it finds the overlay, a
 * WebView and two buttons there, loads a fixed policy page when shown, and hides the overlay when
 * either button is pressed. The constructor must run after the parent dialog's content view is
 * set, since every view is looked up in it. Page loads toggle the parent's loading view, and the
 * listener learns which button closed the overlay.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;

public class PolicyPopupHelper {

    private static final String POLICY_URL = "https://policy.example/view/game-policy";

    private View popupOverlay;
    private WebView webView;
    private Button agreeButton;
    private ImageButton closeButton;

    private OnPolicyActionListener listener;
    private CustomDialog parentDialog;

    public interface OnPolicyActionListener {
        void onPolicyAgreed();
        void onPolicyDismissed();
    }

    public PolicyPopupHelper(CustomDialog parentDialog, OnPolicyActionListener listener) {
        this.parentDialog = parentDialog;
        this.listener = listener;

        initViews();
        setupWebView();
        setupClickListeners();
    }

    private void initViews() {
        popupOverlay = parentDialog.findViewById(R.id.policyPopupOverlay);
        webView = parentDialog.findViewById(R.id.webView);
        agreeButton = parentDialog.findViewById(R.id.agreeButton);
        closeButton = parentDialog.findViewById(R.id.closeButton);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The parent's loading view follows the page: shown when a load starts and hidden when it
        // finishes, including loads started from links inside the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                parentDialog.showLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                parentDialog.hideLoadingView();
            }
        });
    }

    private void setupClickListeners() {
        // Both buttons hide the overlay first and then tell the listener which one was used; with
        // a null listener they only hide it.
        agreeButton.setOnClickListener(v -> {
            hidePopup();
            if (listener != null) {
                listener.onPolicyAgreed();
            }
        });

        closeButton.setOnClickListener(v -> {
            hidePopup();
            if (listener != null) {
                listener.onPolicyDismissed();
            }
        });
    }

    /**
     * Reloads the page on every show, so the content is fetched again each time; nothing happens
     * when the overlay is missing from the layout.
     */
    public void showPopup() {
        if (popupOverlay != null) {
            popupOverlay.setVisibility(View.VISIBLE);
            webView.loadUrl(POLICY_URL);
        }
    }

    public void hidePopup() {
        if (popupOverlay != null) {
            popupOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the overlay view does not exist, as well as when it is hidden or gone.
     */
    public boolean isVisible() {
        return popupOverlay != null && popupOverlay.getVisibility() == View.VISIBLE;
    }
}
