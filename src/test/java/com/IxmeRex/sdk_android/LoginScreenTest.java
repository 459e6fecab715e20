package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;

import com.IxmeRex.sdk_android.dialogs.LoginDialog;

import org.junit.Test;

public class LoginScreenTest extends SdkTestBase {

    @Test
    public void loginWithNothingStoredShowsTheLoginScreenInEnglish() {
        GameSDK.getInstance().login();

        LoginDialog screen = awaitScreen(LoginDialog.class);
        assertEquals("Sign in", text(screen, R.id.sign_in_title));
        assertEquals("Sign in", text(screen, R.id.login_btn));
        assertEquals("EN", text(screen, R.id.change_lan));
    }
}
