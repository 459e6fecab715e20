/*
 * Runs account flows end to end on a Robolectric host. Each test drives the SDK's dialogs by
 * typing into and clicking view ids, then checks three things: what the game heard, what
 * DatabaseHelper stored and what the server now accepts. The helpers open the login or account
 * screen through GameSDK and wait for its dialog. signsIn queries the token endpoint directly, so
 * a test can confirm a password change, link or deletion without the UI. Several tests switch on
 * reportFailuresInBody for an endpoint and expect the same message the player saw before.
 */
package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.dialogs.ChangePasswordDialog;
import com.IxmeRex.sdk_android.dialogs.ChangePasswordSpecialDialog;
import com.IxmeRex.sdk_android.dialogs.ForgotPasswordDialog;
import com.IxmeRex.sdk_android.dialogs.LinkAccountWithNextIdDialog;
import com.IxmeRex.sdk_android.dialogs.LinkEmailToAccountDialog;
import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.dialogs.RegisterDialog;
import com.IxmeRex.sdk_android.dialogs.SwitchAccountDialog;
import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.dialogs.VerifyCodeDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.android.volley.NetworkDispatcher;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowsTest extends SdkTestBase {

    private LoginDialog loginScreen() {
        GameSDK.getInstance().login();
        return awaitScreen(LoginDialog.class);
    }

    private UserInformationDialog accountScreen() {
        GameSDK.getInstance().showInfo();
        return awaitScreen(UserInformationDialog.class);
    }

    private void signIn(Dialog screen, String username, String password) {
        type(screen, R.id.username_input, username);
        type(screen, R.id.password_input, password);
        click(screen, R.id.login_btn);
    }

    /**
     * Builds the token query without URL encoding, so usernames and passwords passed here must
     * already be query-safe; a response code of 1 counts as success.
     */
    private boolean signsIn(String username, String password) throws Exception {
        return call("api/auths/token?grant_type=password&username=" + username + "&password=" + password)
                .getInt("code") == 1;
    }

    /**
     * Counts the live Volley NetworkDispatcher threads in the whole JVM, which tells whether a new
     * request queue was started.
     */
    private static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Throws a NullPointerException if the id is not in the dialog's layout, which fails the test
     * loudly.
     */
    private static boolean shown(Dialog screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void accountSignInStoresTheTokensAndAWrongPasswordShowsTheServersMessage() throws Exception {
        // register returns the server's JSON, and the new id sits under data.user_id.
        int id = register("alice", "secret1", "NEXT_ID").getJSONObject("data").getInt("user_id");
        LoginDialog screen = loginScreen();

        signIn(screen, "alice", "wrong");
        // The first wrong password uses the server's default failure form; the second uses the
        // body-reported form, and both must show the same text.
        awaitToast("Incorrect username or password");
        server.reportFailuresInBody("api/auths/token");
        // Clears the recorded toasts so the second awaitToast cannot match the toast from the
        // first attempt.
        ShadowToast.reset();
        signIn(screen, "alice", "wrong");
        awaitToast("Incorrect username or password");
        // Failed sign-ins must not reach the game at all.
        assertTrue(heard.isEmpty());

        // The name is typed with a different letter case, and the heard line still carries the
        // stored lower-case name.
        signIn(screen, "Alice", "secret1");
        awaitHeard("login");
        assertEquals("login " + id + " alice", heard.get(0));
        assertEquals(id, DatabaseHelper.getInstance().getUserId());
        assertNotEquals("", DatabaseHelper.getInstance().getRefreshToken());
        // The password still works afterwards, checked outside the SDK.
        assertTrue(signsIn("alice", "secret1"));
    }

    @Test
    public void aCallTheServerNeverAnswersShowsAnError() {
        LoginDialog screen = loginScreen();
        // With the server stopped the call gets no answer, so the test expects the generic toast
        // and the loading overlay hidden again.
        server.stop();
        signIn(screen, "alice", "secret1");
        awaitToast("Could not get an answer from the server. Please try again.");
        assertTrue(!shown(screen, R.id.loadingView));
    }

    @Test
    public void guestSignInGivesThisDeviceTheSameAccountAgain() {
        // Guest sign-in needs no typing; the account name ends with the device-based name the test
        // expects.
        click(loginScreen(), R.id.guest_login_btn);
        awaitHeard("login");
        String first = heard.get(0);
        assertTrue(first.endsWith(" device_a1b2c3d4"));

        // The logout adds a line, so after the second guest sign-in heard holds login, logout,
        // login, and the third entry must equal the first.
        GameSDK.getInstance().logout();
        click(loginScreen(), R.id.guest_login_btn);
        await(() -> heard.size() == 3);
        assertEquals(first, heard.get(2));
    }

    @Test
    public void registerFromTheLoginScreenAfterReadingThePolicy() {
        // Body-reported failures for register, so the mismatch below is checked under that mode.
        server.reportFailuresInBody("api/users/register");
        click(loginScreen(), R.id.register_text);
        RegisterDialog screen = awaitScreen(RegisterDialog.class);
        // The policy overlay opens from its link and closes on agree, leaving the form usable.
        click(screen, R.id.policy_text);
        assertTrue(shown(screen, R.id.policyPopupOverlay));
        click(screen, R.id.agreeButton);
        assertTrue(!shown(screen, R.id.policyPopupOverlay));

        type(screen, R.id.username_input, "bob");
        type(screen, R.id.password_input, "secret1");
        // The confirmation differs from the password, so the expected toast comes with nothing
        // heard.
        type(screen, R.id.confirm_password_input, "secret2");
        type(screen, R.id.input_mail, "bob@example.com");
        click(screen, R.id.register_btn);
        awaitToast("Password and confirmation do not match");
        assertTrue(heard.isEmpty());

        // Only the confirmation is retyped; the other fields keep their earlier values.
        type(screen, R.id.confirm_password_input, "secret1");
        click(screen, R.id.register_btn);
        awaitHeard("login");
        assertTrue(heard.get(0).endsWith(" bob"));
        // A successful registration closes its dialog.
        assertTrue(!screen.isShowing());
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheMailedCode() throws Exception {
        // The account is registered directly with an email, so the reset has an address to match.
        call("api/users/register?username=carol&password=old111&confirm_password=old111&source=NEXT_ID"
                + "&email=carol@example.com");
        click(loginScreen(), R.id.forgot_password_text);
        ForgotPasswordDialog forgot = awaitScreen(ForgotPasswordDialog.class);
        // With body-reported failures, an unknown email must show the toast and leave the forgot
        // screen open.
        server.reportFailuresInBody("api/users/verifycode-request");
        type(forgot, R.id.email_input, "nobody@example.com");
        click(forgot, R.id.agree_btn);
        awaitToast("No account uses this email");
        assertTrue(forgot.isShowing());
        type(forgot, R.id.email_input, "carol@example.com");
        click(forgot, R.id.agree_btn);

        VerifyCodeDialog verify = awaitScreen(VerifyCodeDialog.class);
        // The code is read from what the server says it mailed to that address.
        type(verify, R.id.verify_code_input, server.codeSentTo("carol@example.com"));
        click(verify, R.id.agree_btn);

        ChangePasswordSpecialDialog change = awaitScreen(ChangePasswordSpecialDialog.class);
        type(change, R.id.password_input, "new222");
        type(change, R.id.confirm_password_input, "new222");
        click(change, R.id.change_password_btn);

        // After the change the SDK returns to the login screen, where the new password must work.
        signIn(awaitScreen(LoginDialog.class), "carol", "new222");
        awaitHeard("login");
    }

    @Test
    public void returningPlayerIsWelcomedAfterTheCountdownAndAskedToLinkAnId() throws Exception {
        int id = register("dave", "pw1234", "QUICK").getJSONObject("data").getInt("user_id");
        storeSession("dave", "pw1234");

        // A stored session makes login show the welcome prompt instead of the login screen, and
        // nothing is heard until the countdown ends.
        GameSDK.getInstance().login();
        SwitchAccountDialog prompt = awaitScreen(SwitchAccountDialog.class);
        assertEquals("Welcome back, dave", text(prompt, R.id.email_text));
        assertTrue(heard.isEmpty());

        // Advancing the main looper six seconds runs the countdown. The game then hears the login,
        // a welcome toast shows and, for this QUICK account, an alert offers linking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("login " + id + " dave", heard.get(0));
        assertEquals("Welcome, dave!", ShadowToast.getTextOfLatestToast());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitScreen(LinkAccountWithNextIdDialog.class);
    }

    @Test
    public void returningPlayerWhoseSessionTheServerRefusesGetsTheLoginScreen() throws Exception {
        register("ivan", "pw1234", "NEXT_ID");
        storeSession("ivan", "pw1234");
        // With access tokens expired and the user endpoint reporting failures in the body, the
        // session check fails and the plain login screen appears.
        server.expireAccessTokens();
        server.reportFailuresInBody("api/users");

        GameSDK.getInstance().login();
        awaitScreen(LoginDialog.class);
    }

    @Test
    public void switchButtonLogsOutAndShowsTheLoginScreen() throws Exception {
        register("erin", "pw1234", "NEXT_ID");
        storeSession("erin", "pw1234");

        GameSDK.getInstance().login();
        // The switch button must log out, report logout to the game and clear the stored access
        // token.
        click(awaitScreen(SwitchAccountDialog.class), R.id.switch_btn);
        awaitScreen(LoginDialog.class);
        assertEquals("[logout]", heard.toString());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheCallGoesThrough() throws Exception {
        register("frank", "pw1234", "NEXT_ID");
        storeSession("frank", "pw1234");
        String oldRefresh = DatabaseHelper.getInstance().getRefreshToken();
        server.expireAccessTokens();
        // A baseline taken first, because threads from earlier queues may still be alive in the
        // JVM.
        long workers = volleyWorkers();

        // The account screen still loads with an expired token, and the refresh token has changed,
        // which shows a refresh took place.
        assertEquals("frank", text(accountScreen(), R.id.username_text));
        assertNotEquals(oldRefresh, DatabaseHelper.getInstance().getRefreshToken());
        // The call, the refresh and the resend share one request queue of four workers.
        assertTrue(volleyWorkers() - workers <= 4);
    }

    @Test
    public void aRefreshThatFailsTellsTheGameLoginFailed() throws Exception {
        register("gina", "pw1234", "NEXT_ID");
        storeSession("gina", "pw1234");
        // A refresh token the server rejects makes the call end in loginFail carrying the server's
        // message.
        DatabaseHelper.getInstance().setRefreshToken("stale");
        server.expireAccessTokens();

        GameSDK.getInstance().showInfo();
        awaitHeard("loginFail");
        assertEquals("loginFail Invalid refresh token", heard.get(0));

        heard.clear();
        // The same failure reported in the body must give the same loginFail line.
        server.reportFailuresInBody("api/auths/token");
        GameSDK.getInstance().showInfo();
        awaitHeard("loginFail Invalid refresh token");
    }

    @Test
    public void accountScreenShowsTheUserAndTheLinksThatFitTheAccount() throws Exception {
        int id = register("henry", "pw1234", "QUICK").getJSONObject("data").getInt("user_id");
        storeSession("henry", "pw1234");
        // A QUICK account offers only linking to an ID, with no password change or email link.
        UserInformationDialog guest = accountScreen();
        assertEquals(String.valueOf(id), text(guest, R.id.user_id_text));
        assertEquals("henry", text(guest, R.id.username_text));
        assertTrue(shown(guest, R.id.account_link_text));
        assertTrue(!shown(guest, R.id.change_password_text) && !shown(guest, R.id.email_link_text));
        guest.dismiss();

        register("iris", "pw1234", "NEXT_ID");
        storeSession("iris", "pw1234");
        // A NEXT_ID account is the opposite: password change and email link, but no account link.
        UserInformationDialog withId = accountScreen();
        assertEquals("iris", text(withId, R.id.username_text));
        assertTrue(shown(withId, R.id.change_password_text) && shown(withId, R.id.email_link_text));
        assertTrue(!shown(withId, R.id.account_link_text));
    }

    @Test
    public void changePassword() throws Exception {
        register("jack", "old111", "NEXT_ID");
        storeSession("jack", "old111");
        click(accountScreen(), R.id.change_password_text);
        ChangePasswordDialog screen = awaitScreen(ChangePasswordDialog.class);
        type(screen, R.id.old_password_input, "old111");
        type(screen, R.id.password_input, "new222");
        type(screen, R.id.confirm_password_input, "new222");
        // Old password, new password and confirmation go through the SDK; afterwards only the new
        // one signs in.
        click(screen, R.id.change_password_btn);
        awaitToast("Password changed");

        assertTrue(signsIn("jack", "new222"));
        assertTrue(!signsIn("jack", "old111"));
    }

    @Test
    public void linkAGuestAccountToAnId() throws Exception {
        // A guest-style QUICK account gets an ID. The server then accepts the new credentials and
        // reports next_id as true.
        register("device_x", "pw1234", "QUICK");
        storeSession("device_x", "pw1234");
        click(accountScreen(), R.id.account_link_text);
        LinkAccountWithNextIdDialog screen = awaitScreen(LinkAccountWithNextIdDialog.class);
        type(screen, R.id.username_input, "kate");
        type(screen, R.id.password_input, "kate123");
        type(screen, R.id.confirm_password_input, "kate123");
        click(screen, R.id.link_account_btn);
        awaitToast("Account linked to ID kate");

        assertTrue(signsIn("kate", "kate123"));
        JSONObject user = call("api/users?access_token=" + DatabaseHelper.getInstance().getAccessToken());
        assertTrue(user.getJSONObject("data").getBoolean("next_id"));
    }

    @Test
    public void linkAnEmailWithTheMailedCode() throws Exception {
        register("liam", "pw1234", "NEXT_ID");
        storeSession("liam", "pw1234");
        click(accountScreen(), R.id.email_link_text);
        LinkEmailToAccountDialog screen = awaitScreen(LinkEmailToAccountDialog.class);
        type(screen, R.id.email_input, "liam@example.com");
        // The email goes to the link screen first; the mailed code then completes it on the verify
        // screen.
        click(screen, R.id.agree_btn);

        VerifyCodeDialog verify = awaitScreen(VerifyCodeDialog.class);
        type(verify, R.id.verify_code_input, server.codeSentTo("liam@example.com"));
        click(verify, R.id.agree_btn);
        awaitToast("Email updated");

        // Reopening the account screen must show the newly linked address.
        assertEquals("liam@example.com", text(accountScreen(), R.id.email_text));
    }

    @Test
    public void deleteAccountAfterTheConfirmation() throws Exception {
        register("mia", "pw1234", "NEXT_ID");
        storeSession("mia", "pw1234");
        click(accountScreen(), R.id.delete_account_text);
        // The delete action opens a confirmation alert, and its positive button carries out the
        // deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitHeard("deleted");
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        // After deletion the token is cleared, and the old credentials no longer sign in.
        assertTrue(!signsIn("mia", "pw1234"));
    }

    @Test
    public void signOutFromTheAccountScreenClearsTheStore() throws Exception {
        register("noah", "pw1234", "NEXT_ID");
        storeSession("noah", "pw1234");
        UserInformationDialog screen = accountScreen();
        click(screen, R.id.sign_out_btn);

        // These are asserted right after the click with no waiting, so sign-out must finish
        // without a server round trip. The stored user id returns to -1 and the dialog closes.
        assertEquals("[logout]", heard.toString());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertEquals(-1, DatabaseHelper.getInstance().getUserId());
        assertTrue(!screen.isShowing());
    }
}
