/*
 * Shows the signed-in user's stored account details and routes each action either to another
 * dialog or to account deletion. onCreate sets up a full-screen transparent, non-cancelable
 * window, and onInitialization caches the auth objects from GameSDK and the listener from
 * AccountListenerService. onStart then fills the text views from DatabaseHelper and picks which
 * link or password option to reveal. Deletion first releases the provider session where the stored
 * login type needs it (a Google access revoke or a Facebook permissions delete), then calls
 * DeleteAccountAPI; on success it signs out of Firebase, clears the local database and notifies
 * the auth listener.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.DeleteAccountAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;

public class UserInformationDialog extends CustomDialog implements View.OnClickListener {
    /**
     * Kept so that follow-up dialogs and toasts can still be built from callbacks that run after
     * this dialog is dismissed.
     */
    private final Context _context;
    /**
     * May be null; it is checked before onDeleteAccountSuccess is called.
     */
    private AuthCallback authCallback;
    private FirebaseAuth mAuth;
    private LoginManager mLoginManager;
    private GoogleSignInClient mGoogleSignInClient;

    private TextView userId;
    private TextView username;
    private TextView email;
    private TextView changePass;
    private TextView nextIdLink;
    private TextView emailLink;


    public UserInformationDialog(Context context) {
        super(context);
        this._context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_information);

        Window window = this.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));//Background
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//Size

        setCancelable(false);

        onInitialization();
    }

    /**
     * Called from onCreate, so every view field is assigned before onStart writes into it.
     */
    private void onInitialization() {
        authCallback = AccountListenerService.getInstance().getAuthListener();
        mAuth = GameSDK.getInstance().mAuth;
        mLoginManager = GameSDK.getInstance().mLoginManager;
        mGoogleSignInClient = GameSDK.getInstance().mGoogleSignInClient;

        changePass = findViewById(R.id.change_password_text);
        TextView deleteAccountText = findViewById(R.id.delete_account_text);
        AppCompatButton signOutBtn = findViewById(R.id.sign_out_btn);
        nextIdLink = findViewById(R.id.account_link_text);
        emailLink = findViewById(R.id.email_link_text);
        userId = findViewById(R.id.user_id_text);
        username = findViewById(R.id.username_text);
        email = findViewById(R.id.email_text);


        changePass.setOnClickListener(this);
        deleteAccountText.setOnClickListener(this);
        nextIdLink.setOnClickListener(this);
        emailLink.setOnClickListener(this);
        signOutBtn.setOnClickListener(this);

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
    protected void onStart() {
        super.onStart();
        // onStart runs each time the dialog is shown, so the details are re-read from the database
        // rather than cached; with no stored user, the views keep their layout contents.
        UserInfo userInfo = DatabaseHelper.getInstance().getUserInfo();

        if (userInfo != null) {
            int id = userInfo.getUserId();
            userId.setText(String.valueOf(id));
            username.setText(userInfo.getUsername());
            email.setText(userInfo.getEmail());

            // Accounts that are not IxmeRex ID accounts get the link option, and IxmeRex ID
            // accounts get change password; this method only ever makes these views visible and
            // never hides them.
            boolean isIxmeRexID = userInfo.isIxmeRexID();
            if (!isIxmeRexID) {
                nextIdLink.setVisibility(View.VISIBLE);
            } else {
                changePass.setVisibility(View.VISIBLE);
            }

            // getEmail() must not be null here, because equals is called on it. The email link is
            // only for IxmeRex ID accounts with an empty email.
            if (userInfo.getEmail().equals("") && isIxmeRexID) {
                emailLink.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_image_btn) {
            // The next dialog is shown before this one is dismissed, so a dialog stays on screen
            // throughout the hand-over.
            new LoginDialog(_context).show();
            Utilities.dialogDismiss(this);
        } else if (id == R.id.account_link_text) {
            new LinkAccountWithNextIdDialog(_context).show();
            Utilities.dialogDismiss(this);
        } else if (id == R.id.email_link_text) {
            new LinkEmailToAccountDialog(_context).show();
            Utilities.dialogDismiss(this);
        } else if (id == R.id.change_password_text) {
            new ChangePasswordDialog(_context).show();
            Utilities.dialogDismiss(this);
        } else if (id == R.id.delete_account_text) {
            // Deletion runs only from the positive button; the negative button just closes the
            // alert and leaves this dialog open.
            AlertDialog alertDialog = new AlertDialog.Builder(_context, R.style.MyAlertDialog).setTitle(_context.getString(R.string.ACCOUNT_INFO_delete_account)).setMessage(_context.getString(R.string.ACCOUNT_INFO_delete_account_message)).setPositiveButton(_context.getString(R.string.DELETE), (dialog, which) -> {
                deleteAccount();
            }).setNegativeButton(_context.getString(R.string.CANCEL), (dialog, which) -> {
                // Canceled.
            }).create();

            alertDialog.show();
        } else if (id == R.id.sign_out_btn) {
            // Signing out closes this dialog directly without opening another screen.
            GameSDK.getInstance().logout();
            dismiss();
        }
    }

    public void deleteAccount() {
        // getLoginType must not return null here, because switching on a null enum throws
        // NullPointerException.
        LoginType loginType = DatabaseHelper.getInstance().getLoginType();
        switch (loginType) {
            case GOOGLE:
                // addOnCompleteListener fires whether the revoke succeeds or fails, so server-side
                // deletion goes ahead in both cases.
                mGoogleSignInClient.revokeAccess().addOnCompleteListener(task -> handleDeleteAccount());
                break;
            case FACEBOOK:
                // The Graph request runs only when a Facebook access token is present. Its
                // callback logs out of Facebook and then deletes the account, whatever the
                // response was.
                if (AccessToken.getCurrentAccessToken() != null) {
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, response -> {
                        mLoginManager.logOut();
                        handleDeleteAccount();
                    }).executeAsync();
                }
                break;
            default:
                // Any other login type has no provider session to release and goes straight to the
                // server call.
                handleDeleteAccount();
        }
    }

    private void handleDeleteAccount() {
        // The loading view is shown before the asynchronous request, and both callbacks hide it
        // again.
        showLoadingView();
        DeleteAccountAPI deleteAccountAPI = new DeleteAccountAPI(_context);
        deleteAccountAPI.setListener(new MessageResponseListener() {
            @Override
            public void onSuccess(String message) {
                // On success the Firebase session and the local data are cleared first, so the
                // listener is notified only after no account state remains.
                mAuth.signOut();
                DatabaseHelper.getInstance().clearDatabase();
                hideLoadingView();
                dismiss();
                Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                if (authCallback != null) {
                    authCallback.onDeleteAccountSuccess();
                }
            }

            @Override
            public void onError(String message) {
                // On error nothing is cleared and the dialog stays open, so the user can retry.
                hideLoadingView();
                Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
            }
        });
        deleteAccountAPI.Request();
    }

}
