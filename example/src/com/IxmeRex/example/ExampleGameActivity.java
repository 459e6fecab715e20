/*
 * Starts the SDK from an Activity. It reads the server URL extra, falling back to loopback, and
 * registers an AuthCallback that prints each event to standard output. Only after that listener is
 * in place does it call GameSDK.init and then login. Activity results, onResume and onDestroy are
 * passed on to the same GameSDK singleton.
 */
package com.IxmeRex.example;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.services.AccountListenerService;

/**
 * The game's part: an AppCompat Activity that registers an AuthCallback, starts the SDK with the
 * account server's URL from its setting, forwards the Activity's events and asks for a login.
 */
public class ExampleGameActivity extends AppCompatActivity {
    /** The setting: the account server's base URL, loopback unless the launcher gives another. */
    public static final String EXTRA_SERVER_URL = "server_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat theme is set before super.onCreate so that the AppCompat delegate and any
        // dialog built afterwards use it.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        String serverUrl = getIntent().getStringExtra(EXTRA_SERVER_URL);
        // The extra is null when the launcher sends none, as in a plain launch.
        if (serverUrl == null) {
            serverUrl = "http://127.0.0.1:8080/";
        }
        AccountListenerService.getInstance().setAuthListener(new AuthCallback() {
            @Override
            public void onLoginSuccess(UserLogin userLogin) {
                System.out.println("onLoginSuccess: " + userLogin.getUserId() + " " + userLogin.getUserName());
            }

            @Override
            public void onLoginFail(String message) {
                System.out.println("onLoginFail: " + message);
            }

            @Override
            public void onLogoutSuccess() {
                System.out.println("onLogoutSuccess");
            }

            @Override
            public void onDeleteAccountSuccess() {
                System.out.println("onDeleteAccountSuccess");
            }

            @Override
            public void onPaymentInit(String message) {
                System.out.println("onPaymentInit: " + message);
            }

            @Override
            public void onPaymentCompleted(String message) {
                System.out.println("onPaymentCompleted: " + message);
            }

            @Override
            public void onPaymentFail(String message) {
                System.out.println("onPaymentFail: " + message);
            }
        });
        // Client id and key are fixed strings here; init runs before login, which uses the state
        // init sets up.
        GameSDK.getInstance().init(this, serverUrl, "example-client", "example-key");
        GameSDK.getInstance().login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the Activity's own teardown, while the Activity is still
        // usable.
        GameSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
