package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SocialSignInTest extends SdkTestBase {

    private static Intent googleAccount(String email) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-of-" + email);
    }

    private static Intent facebookLogin(String token) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token);
    }

    /** Clicks a provider's button, then the Activity gets the result of the screen that button started. */
    private void signIn(LoginDialog screen, int button, int resultCode, Intent data) {
        click(screen, button);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private LoginDialog openLogin() {
        GameSDK.getInstance().login();
        return awaitScreen(LoginDialog.class);
    }

    /** Awaits the sign-in and checks it is the Firebase user's account with the given prefix. */
    private String awaitSignedIn(LoginDialog screen, String prefix) {
        awaitHeard("login ");
        awaitToast(activity.getString(R.string.SIGN_IN_connect_success));
        String login = heard.get(heard.size() - 1);
        assertTrue(login, login.endsWith(" " + prefix + FirebaseAuth.getInstance().getCurrentUser().getUid()));
        assertFalse(screen.isShowing());
        return login;
    }

    private void assertSignedOut() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
    }

    /** Deletes through the account screen (showing the account's email) and its confirmation; the server then refuses the old token. */
    private void deleteFromAccountScreen(String email) throws Exception {
        String token = DatabaseHelper.getInstance().getAccessToken();
        GameSDK.getInstance().showInfo();
        UserInformationDialog info = awaitScreen(UserInformationDialog.class);
        assertEquals(email, text(info, R.id.email_text));
        click(info, R.id.delete_account_text);
        awaitScreen(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitHeard("deleted");
        assertEquals(401, call("api/users?access_token=" + token).getInt("status"));
        assertSignedOut();
    }

    @Test
    public void googleSignInBackOutThenAccountThenLogoutAndSameAccountAgain() {
        LoginDialog screen = openLogin();
        signIn(screen, R.id.google_login_btn, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isShowing());
        assertTrue(heard.isEmpty());

        signIn(screen, R.id.google_login_btn, Activity.RESULT_OK, googleAccount("ann@example.com"));
        String login = awaitSignedIn(screen, "gg_");

        GameSDK.getInstance().logout();
        awaitHeard("logout");
        assertSignedOut();

        screen = openLogin();
        signIn(screen, R.id.google_login_btn, Activity.RESULT_OK, googleAccount("ann@example.com"));
        await(() -> heard.size() == 3);
        assertEquals(List.of(login, "logout", login), heard);
    }

    @Test
    public void googleUserDeletesTheAccount() throws Exception {
        LoginDialog screen = openLogin();
        signIn(screen, R.id.google_login_btn, Activity.RESULT_OK, googleAccount("bob@example.com"));
        awaitSignedIn(screen, "gg_");

        deleteFromAccountScreen("bob@example.com");
    }

    @Test
    public void facebookSignInCancelThenTokenThenLogout() {
        LoginDialog screen = openLogin();
        signIn(screen, R.id.facebook_login_btn, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isShowing());
        assertTrue(heard.isEmpty());

        signIn(screen, R.id.facebook_login_btn, Activity.RESULT_OK, facebookLogin("fb-token-cara"));
        awaitSignedIn(screen, "fb_");
        assertEquals("fb-token-cara", AccessToken.getCurrentAccessToken().getToken());

        GameSDK.getInstance().logout();
        awaitHeard("logout");
        assertSignedOut();
    }

    @Test
    public void facebookUserDeletesTheAccount() throws Exception {
        LoginDialog screen = openLogin();
        signIn(screen, R.id.facebook_login_btn, Activity.RESULT_OK, facebookLogin("fb-token-dan"));
        awaitSignedIn(screen, "fb_");

        deleteFromAccountScreen("");
    }
}
