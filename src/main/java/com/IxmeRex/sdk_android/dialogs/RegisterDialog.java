/*
 * Shows a full-screen registration dialog where the user enters a username, password, confirmation
 * and email, which are sent through SignUpAPI and, on success, handed to the shared auth callback
 * as a login. onCreate inflates the layout, attaches a PolicyPopupHelper to it and then wires the
 * views in onInitialization. onClick routes the register button to the request, the back arrow to
 * a new LoginDialog and the policy text to the policy overlay. Request errors appear as toasts
 * while the dialog stays open.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.SignUpAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;

public class RegisterDialog extends CustomDialog implements View.OnClickListener {
    private EditText usernameInput, passwordInput, confirmPasswordInput, email;

    private PolicyPopupHelper policyPopup;
    private final Context _context;
    private AuthCallback authCallback;

    public RegisterDialog(@NonNull Context context) {
        super(context);
        _context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Must come after setContentView, because the helper looks up its overlay and WebView in
        // this dialog's layout.
        setupPolicyPopup();
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //--------------------------------------------------------------------------------
        //init value
        setCancelable(false);

        //Init value
        onInitialization();
    }

    private void setupPolicyPopup() {
        // Both policy callbacks are empty, so agreeing or closing only hides the overlay and has
        // no effect on registration.
        policyPopup = new PolicyPopupHelper(this, new PolicyPopupHelper.OnPolicyActionListener() {
            @Override
            public void onPolicyAgreed() {
            }

            @Override
            public void onPolicyDismissed() {
            }
        });
    }

    private void onInitialization() {
        authCallback = AccountListenerService.getInstance().getAuthListener();

        ImageView close = findViewById(R.id.close_image_btn);
        // The close button stays in the layout but is made invisible, and an invisible view
        // receives no clicks, so the back arrow is the way out.
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(this);

        ImageView back = findViewById(R.id.back_image_btn);
        back.setOnClickListener(this);

        // Policy
        TextView policyText = findViewById(R.id.policy_text);
        policyText.setOnClickListener(this);
        // The policy string is parsed as HTML in legacy mode; a tap anywhere on the text view
        // opens the overlay.
        policyText.setText(Html.fromHtml(_context.getString(R.string.SIGN_UP_policy),Html.FROM_HTML_MODE_LEGACY));

        // Account inputs
        usernameInput = findViewById(R.id.username_input);
        passwordInput = findViewById(R.id.password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        email = findViewById(R.id.input_mail);

        //--------------------------------------------------------------------------------
        AppCompatButton register_btn = findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);

        View mainLayout = findViewById(R.id.MainRoot);

        // Same rule as the login dialog: any touch reaching the root dismisses, except an
        // ACTION_UP outside the root's global visible rectangle.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x=(int)event.getX();
                int y=(int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Rect outRect = new Rect();
                    view.getGlobalVisibleRect(outRect);
                    if(!outRect.contains(x,y))return true;
                }
                dismiss();
                return false;
            }
        });

        Utilities.addToggleVisibility(passwordInput);
        Utilities.addToggleVisibility(confirmPasswordInput);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_image_btn) {
            dismiss();

        } else if (id == R.id.back_image_btn) {
            // Returns to login by creating a fresh LoginDialog, showing it, and then dismissing
            // this one.
            LoginDialog dialog = new LoginDialog(_context);
            dialog.show();
            Utilities.dialogDismiss(this);

        } else if (id == R.id.register_btn) {
            checkCredentials();

        } else if (id == R.id.policy_text) {
            policyPopup.showPopup();
        }
    }

    /**
     * Sends the confirmation separately, unlike the social flows that repeat the password, with an
     * empty uid and login type NEXT_ID. No local check for empty fields, mismatched passwords or
     * email format is made here; any rejection comes back through onError as a toast.
     */
    private void checkCredentials() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPass = confirmPasswordInput.getText().toString();
        String mail = email.getText().toString();

        showLoadingView();
        SignUpAPI signUpAPI = new SignUpAPI(_context, username, password, confirmPass, LoginType.NEXT_ID, "", mail);

        signUpAPI.setListener(new LoginResponseListener() {

            @Override
            public void onSuccess(UserLogin userLogin) {
                // Dismisses before hiding the loading view; both happen before the auth callback
                // hears of the new login.
                dismiss();
                hideLoadingView();
                if (authCallback != null) authCallback.onLoginSuccess(userLogin);
            }

            @Override
            public void onError(String error) {
                hideLoadingView();
                Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
            }
        });
        signUpAPI.Request();
    }

    private void showError(EditText input, String msg) {
        input.setError(msg);
        input.requestFocus();
    }
}
