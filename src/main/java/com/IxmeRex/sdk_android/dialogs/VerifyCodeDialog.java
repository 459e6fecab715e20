/*
 * Collects a verification code and either submits it with an email update or passes it on to the
 * special change-password dialog. The BackScreenType given to the constructor decides both where
 * the back button returns and what the agree button does. For any other value, back only closes
 * this dialog and agree does nothing. On the email path the caller has to set the email field
 * before agree is pressed.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.UpdateEmailAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.enums.BackScreenType;

public class VerifyCodeDialog extends CustomDialog implements View.OnClickListener {
    private final Context _context;
    private final BackScreenType _backScreenType;
    private EditText verifyCodeInput;

    /**
     * Package-private with no setter, so the caller assigns it directly; while it is null, the
     * email path sends no request.
     */
    String email = null;

    public VerifyCodeDialog(Context context, BackScreenType backScreenType) {
        super(context);
        this._context = context;
        this._backScreenType = backScreenType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_confirmation_code);

        Window window = this.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));//Background
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//Size

        setCancelable(false);

        onInitialization();
    }

    private void onInitialization() {
        ImageView backBtn = findViewById(R.id.acp_btn_back);

        verifyCodeInput = findViewById(R.id.verify_code_input);
        AppCompatButton agreeBtn = findViewById(R.id.agree_btn);

        backBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);

        // Touches on the root close the dialog, except an up event outside the root's visible area
        findViewById(R.id.MainRoot).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    if (!rect.contains(x, y)) {
                        return true;
                    }
                }
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acp_btn_back) {
            // Back reopens the screen that led here, then dismisses this dialog; for the default
            // case it only dismisses.
            switch (_backScreenType) {
                case LINK_TO_EMAIL_DIALOG:
                    new LinkEmailToAccountDialog(_context).show();
                    break;
                case FORGOT_PASSWORD_DIALOG:
                    new ForgotPasswordDialog(_context).show();
                    break;
                default:
                    break;
            }
            Utilities.dialogDismiss(this);
        }
        else if (id == R.id.agree_btn) {
            // The code is not checked here; each branch applies its own rule before acting.
            switch (_backScreenType) {
                case LINK_TO_EMAIL_DIALOG:
                    updateEmail(email);
                    break;
                case FORGOT_PASSWORD_DIALOG:
                    navigateToChangePassword();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateEmail(String email) {
        if (email == null) {
            return;
        }
        // The code is sent exactly as typed, with no emptiness check, unlike the password path.
        String verifyCode = verifyCodeInput.getText().toString();

        // Only success closes the dialog; on error it stays open so the user can correct the code
        // and retry.
        showLoadingView();
        UpdateEmailAPI updateEmailAPI = new UpdateEmailAPI(_context, email, verifyCode);
        updateEmailAPI.setListener(new MessageResponseListener() {
            @Override
            public void onSuccess(String message) {
                hideLoadingView();
                Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onError(String message) {
                hideLoadingView();
                Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
            }
        });
        updateEmailAPI.Request();
    }
    /**
     * An empty code returns without any message. Otherwise the code is handed to the next dialog
     * through its field before show, and then this dialog closes.
     */
    private void navigateToChangePassword() {
        String verifyCode = verifyCodeInput.getText().toString();
        if (verifyCode.isEmpty()) {
            return;
        }
        ChangePasswordSpecialDialog changePasswordSpecialDialog = new ChangePasswordSpecialDialog(_context);
        changePasswordSpecialDialog.verifyCode = verifyCode;
        changePasswordSpecialDialog.show();
        dismiss();
    }

}
