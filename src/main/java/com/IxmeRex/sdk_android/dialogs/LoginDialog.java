/*
 * Shows a full-screen login dialog offering username and password sign-in, Google and Facebook
 * sign-in through Firebase, guest sign-in by device id, links to the register and forgot-password
 * dialogs, and a language picker. onCreate inflates the layout and calls onInitialization, which
 * copies the shared Firebase, Facebook and Google clients and the auth callback from SDK
 * singletons and routes every click to onClick. Each sign-in path shows the loading view and sends
 * a request through SignInAPI or SignUpAPI. On success it hides loading, dismisses and hands the
 * UserLogin to the auth callback; on error it hides loading and shows a toast. Google and Facebook
 * results arrive later through onActivityResult, which only runs if the hosting activity forwards
 * its results.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.SignInAPI;
import com.IxmeRex.sdk_android.apis.SignUpAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.Language;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Arrays;
import java.util.List;

public class LoginDialog extends CustomDialog implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private final String TAG = getClass().getSimpleName();

    private EditText usernameInput, passwordInput;
    private TextView languageFlag,forgotPass, register,sign_in_title,sign_in_other_title;

    private View mainLayout;
    private AuthCallback authCallback;

    private AppCompatButton login_btn;

    private FrameLayout googleLoginBtn, facebookLoginBtn, guestLoginBtn;




    /**
     * Request code given to startActivityForResult for the Google sign-in intent; onActivityResult
     * compares against it to separate Google results from everything else, which goes to the
     * Facebook callback manager.
     */
    private final int RC_SIGN_IN = 9001;

    // Firebase
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Shared with GameSDK rather than created here, and assigned in onInitialization, so every
     * Firebase call depends on onCreate having run.
     */
    private FirebaseAuth mAuth;

    // Facebook
    private LoginManager mLoginManager;
    /**
     * Facebook callback manager from GameSDK; onActivityResult forwards non-Google results to it,
     * which is how the callback registered in onClick gets fired.
     */
    private CallbackManager mCallbackManager;

    /**
     * Context the dialog was built with; reused for API calls, toasts, child dialogs and resource
     * strings, and cast to Activity for Facebook login.
     */
    private final Context _context;

    public LoginDialog(@NonNull Context context) {
        super(context);
        _context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Clears the window background and stretches the window to the full screen, so the
        // layout's root view draws the visible panel and also receives touches around it.
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //init value
        setCancelable(false);

        //Init value
        onInitialization();
        // Labels are applied only after onInitialization, because applyLanguageTexts writes to the
        // view fields that method looks up.
        applyLanguageTexts(DatabaseHelper.getInstance().getSelectedLanguage());
    }

    /**
     * Looks up views, attaches listeners and copies shared SDK objects into fields that the rest
     * of the dialog relies on, so it must run once from onCreate after setContentView.
     */
    private void onInitialization() {
        //get instance from GameSDK
        authCallback = AccountListenerService.getInstance().getAuthListener();
        mAuth = GameSDK.getInstance().mAuth;
        mLoginManager = GameSDK.getInstance().mLoginManager;
        mCallbackManager = GameSDK.getInstance().mCallbackManager;
        mGoogleSignInClient = GameSDK.getInstance().mGoogleSignInClient;

        //init layout
        mainLayout = findViewById(R.id.MainRoot);

        // Any touch reaching the root dismisses the dialog, except an ACTION_UP whose point lies
        // outside the root's global visible rectangle, which is consumed without dismissing.
        // Returning false after dismiss leaves the event unconsumed, so later events of that
        // gesture are not delivered here.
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

        forgotPass = findViewById(R.id.forgot_password_text);
        register = findViewById(R.id.register_text);
        forgotPass.setOnClickListener(this);
        register.setOnClickListener(this);

        sign_in_other_title = findViewById( R.id.sign_in_other_title);
        sign_in_title = findViewById( R.id.sign_in_title);

        login_btn = findViewById(R.id.login_btn);//main

        //login input
        usernameInput = findViewById(R.id.username_input);
        passwordInput = findViewById(R.id.password_input);

        googleLoginBtn = findViewById(R.id.google_login_btn);
        facebookLoginBtn = findViewById(R.id.facebook_login_btn);
        guestLoginBtn = findViewById(R.id.guest_login_btn);

        TextView changeLan = findViewById(R.id.change_lan);
        //event
        login_btn.setOnClickListener(this);
        googleLoginBtn.setOnClickListener(this);
        facebookLoginBtn.setOnClickListener(this);
        guestLoginBtn.setOnClickListener(this);

        Utilities.addToggleVisibility(passwordInput);
        changeLan.setOnClickListener(this);

        // Reports the form being shown as a JSON event string, once each time the dialog is
        // created.
        GameSDK.getInstance().trackEvent("{\"event\":\"show_login_form\"}");
    }

    /**
     * Sends the username and password exactly as typed, with no local check for empty fields, so
     * an empty form still goes to SignInAPI and any rejection returns through onError as a toast.
     */
    private void checkCredentials() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        showLoadingView();
        SignInAPI signInAPI = new SignInAPI(_context, username, password);
        signInAPI.setListener(new LoginResponseListener() {

            @Override
            public void onSuccess(UserLogin userLogin) {
                hideLoadingView();
                // The dialog closes even when no auth callback is registered; the UserLogin is
                // then simply not delivered.
                dismiss();
                if (authCallback != null) authCallback.onLoginSuccess(userLogin);
            }

            @Override
            public void onError(String error) {
                hideLoadingView();
                // On failure the dialog stays open with the entered text so the user can retry.
                Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
            }
        });
        // The listener is attached before the request starts, so it is in place for whichever
        // callback comes back.
        signInAPI.Request();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no matching branch does nothing.
        int id = v.getId();

        if (id == R.id.close_image_btn) {
            dismiss();
        } else if (id == R.id.login_btn) {
            checkCredentials();

        } else if (id == R.id.forgot_password_text) {
            // The replacement dialog is shown first and this one is dismissed afterwards through
            // Utilities.dialogDismiss.
            ForgotPasswordDialog dialog = new ForgotPasswordDialog(_context);
            dialog.show();
            Utilities.dialogDismiss(LoginDialog.this);

        } else if (id == R.id.register_text) {
            RegisterDialog dialog = new RegisterDialog(_context);
            dialog.show();
            Utilities.dialogDismiss(LoginDialog.this);

        } else if (id == R.id.google_login_btn) {
            // The Google result is delivered to the activity, not the dialog; it reaches
            // handleGoogleAccountSignIn only when the activity passes it to onActivityResult here,
            // matched by RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            Activity mActivity = Utilities.getActivity(_context);
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

        } else if (id == R.id.facebook_login_btn) {
            List<String> permissions = Arrays.asList("email", "public_profile", "user_friends");
            // Casts _context directly to Activity, so a dialog built with a non-Activity context
            // throws ClassCastException on this click, whereas the Google branch goes through
            // Utilities.getActivity.
            mLoginManager.logInWithReadPermissions((Activity) _context, permissions);
            // Register the callback to handle the result of the Facebook Login attempt
            FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleFacebookAccessToken(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "facebook:onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "facebook:onError", error);

                }
            };
            mLoginManager.registerCallback(mCallbackManager, mCallback);

        } else if (id == R.id.guest_login_btn) {
            guestSignIn();
        } else if (id == R.id.change_lan) {
            showLanguageSelectionDialog();
        }
    }

    private void showLanguageSelectionDialog() {
        // The two arrays are parallel: the tapped index picks the enum at the same position, so
        // both must keep the same order and length; e.g. tapping the second entry gives which = 1
        // and Language.ENGLISH.
        String[] languageNames = {"🇻🇳 Tiếng Việt", "🇬🇧 English", "🇹🇭 ไทย"};
        Language[] languages = {Language.VIETNAMESE, Language.ENGLISH, Language.THAI};

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle(R.string.change_language);
        builder.setItems(languageNames, (dialog, which) -> {
            changeLanguage(languages[which]);
        });
        builder.show();
    }

    /**
     * Stores the choice first, because handleUpdateUI reads the language back from DatabaseHelper
     * rather than taking it as an argument.
     */
    private void changeLanguage(Language language) {
        DatabaseHelper.getInstance().setSelectedLanguage(language);
        handleUpdateUI();
    }


    /**
     * Not a Dialog override, since Dialog has no result hook; it runs only when the hosting
     * activity passes its results here. Any request code other than RC_SIGN_IN goes to the
     * Facebook callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleAccountSignIn(task);
        } else {
            // Pass the result from Activity to the Facebook callback manager
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns the Google result into a Firebase credential built from the account's ID token, signs
     * in to Firebase, then sends a derived game account to signInNew. task.getResult throws
     * ApiException when Google sign-in failed or was cancelled; that path hides the loading view
     * and only logs the status code.
     */
    private void handleGoogleAccountSignIn(Task<GoogleSignInAccount> task) {
        // Authenticate the Google account with Firebase
        try {
            showLoadingView();
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // A missing email becomes an empty string, which is passed on unchanged.
            String email = "";
            if (account.getEmail() != null) {
                email = account.getEmail();
            }
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // Copied into an effectively final local so the completion lambda can capture it.
            String finalEmail = email;
            mAuth.signInWithCredential(credential).addOnCompleteListener(authTask -> {
                if (authTask.isSuccessful()) {
                    Log.d(TAG, "signInWithCredential:success");
                    FirebaseUser firebaseUser = mAuth.getCurrentUser();
                    // With no current user after a reported success there is no uid to build the
                    // account from, so the flow stops silently after hiding the loading view.
                    if (firebaseUser == null) {
                        hideLoadingView();
                        return;
                    }
                    // The game account name is the Firebase uid with a gg_ prefix, e.g. uid abc123
                    // gives gg_abc123; the password is computed by Utilities.generatorPassword
                    // from that name and the APP_pwd_key string resource, so the user never types
                    // one.
                    String uname = "gg_" + firebaseUser.getUid();
                    String pwd = Utilities.generatorPassword(uname, _context.getString(R.string.APP_pwd_key));
                    signInNew(firebaseUser, uname, pwd, LoginType.GOOGLE, finalEmail);
                } else {
                    hideLoadingView();
                    Log.w(TAG, "signInWithCredential:failure", authTask.getException());
                }
            });
        } catch (ApiException e) {
            hideLoadingView();
            Log.w(TAG, "GoogleSignInAccount signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Same flow as the Google handler but starting from the Facebook access token; here the email
     * comes from the Firebase user rather than the provider account, and the name uses an fb_
     * prefix, e.g. uid abc123 gives fb_abc123.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        showLoadingView();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener( task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser firebaseUser = mAuth.getCurrentUser();
                        if (firebaseUser == null) {
                            hideLoadingView();
                            return;
                        }
                        String email = "";
                        if (firebaseUser.getEmail() != null) {
                            email = firebaseUser.getEmail();
                        }
                        String uname = "fb_" + firebaseUser.getUid();
                        String pwd = Utilities.generatorPassword(uname, _context.getString(R.string.APP_pwd_key));
                        signInNew(firebaseUser, uname, pwd, LoginType.FACEBOOK, email);

                    } else {
                        // If sign in fails, display a message to the user.
                        hideLoadingView();
                        // Failure is only logged with no toast, so the user sees the loading view
                        // disappear and the dialog remain.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                    }
                });
    }

    //Google and facebook
    private void signIn(FirebaseUser pUser, String user_name, String password, LoginType loginType) {
        Log.d(TAG, String.valueOf(pUser.getDisplayName()));
        SignUpAPI signUpAPI = new SignUpAPI(_context, user_name, password, password, loginType, pUser.getUid(), "");
        signUpAPI.setListener(new LoginResponseListener() {

            @Override
            public void onSuccess(UserLogin userLogin) {
                hideLoadingView();
                dismiss();
                if (authCallback != null) {
                    authCallback.onLoginSuccess(userLogin);
                    Toast.makeText(_context,_context.getString(R.string.SIGN_IN_connect_success),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                hideLoadingView();
                Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
            }
        });
        signUpAPI.Request();
    }

    /**
     * Sends the derived social account to SignUpAPI with the password as both password and
     * confirmation, plus the Firebase uid and the email, and treats the response as a login.
     * Unlike the password and guest paths it shows a success toast, and only when an auth callback
     * is set.
     */
    private void signInNew(FirebaseUser pUser, String user_name, String password, LoginType loginType, String email) {

        // String.valueOf turns a null display name into the text null, since passing a null
        // message to Log.d would throw.
        Log.d(TAG, String.valueOf(pUser.getDisplayName()));

        SignUpAPI signUpAPI = new SignUpAPI(_context, user_name, password, password, loginType, pUser.getUid(), email);
        signUpAPI.setListener(new LoginResponseListener() {

            @Override
            public void onSuccess(UserLogin userLogin) {
                hideLoadingView();
                dismiss();
                if (authCallback != null) {
                    authCallback.onLoginSuccess(userLogin);
                    Toast.makeText(_context,_context.getString(R.string.SIGN_IN_connect_success),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                hideLoadingView();
                Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
            }
        });
        signUpAPI.Request();
    }

    /**
     * Builds a guest account from the device id: the name is device_ plus the id, e.g. id 42ab
     * gives device_42ab, and the password is derived from the bare id, not the prefixed name as in
     * the social flows. The id also fills the uid slot of SignUpAPI, with an empty email.
     */
    private void guestSignIn() {
        String deviceId = Utilities.getDeviceId(_context);
        String uname = "device_" + deviceId;
        String pwd = Utilities.generatorPassword(deviceId, _context.getString(R.string.APP_pwd_key));
        showLoadingView();
        SignUpAPI signUpAPI = new SignUpAPI(_context, uname, pwd, pwd, LoginType.QUICK, deviceId, "");
        signUpAPI.setListener(new LoginResponseListener() {

            @Override
            public void onSuccess(UserLogin userLogin) {
                hideLoadingView();
                dismiss();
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


    /**
     * Reads the stored language back and passes it to Utilities.setLocal before relabelling, so
     * the resource lookups in applyLanguageTexts happen after that call.
     */
    private void handleUpdateUI() {
        Language selectedLanguage = DatabaseHelper.getInstance().getSelectedLanguage();
        Utilities.setLocal(_context,selectedLanguage);
        applyLanguageTexts(selectedLanguage);
    }
    /**
     * Sets every visible label from string resources again, so the same method serves both dialog
     * creation and a later language change.
     */
    private void applyLanguageTexts(Language language){
        sign_in_other_title. setText(R.string.OTHER_LOGIN);
        sign_in_title. setText(R.string.SIGN_IN);
        usernameInput.setHint(R.string.INPUT_username);
        passwordInput.setHint(R.string.INPUT_password);
        login_btn.setText(R.string.SIGN_IN);
        forgotPass.setText(R.string.SIGN_IN_forgot_password);
        register.setText(R.string.SIGN_IN_sign_up);

        // Looked up again because the language button is only held as a local variable in
        // onInitialization.
        TextView changeLan = findViewById(R.id.change_lan);
        changeLan.setText(R.string.LANGUAGE_FLAG_CODE);

        RelativeLayout loadView = findViewById(R.id.loadingView);
        // The loading view may be absent from the layout, so its text is updated only when the
        // view is found.
        if (loadView != null) {
            TextView loadText = loadView.findViewById(R.id.loading_process_text);
            loadText.setText(R.string.LOADING_text);
        }

    }
}
