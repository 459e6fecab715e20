/*
 * Drives the login screen's language chooser with nothing stored. English is the default, and
 * choosing an item relabels the title, button and chooser label and saves the choice in
 * DatabaseHelper.
 */
package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.enums.Language;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginScreenTest extends SdkTestBase {

    @Test
    public void loginWithNothingStoredShowsTheLoginScreenInEnglish() {
        GameSDK.getInstance().login();

        LoginDialog screen = awaitScreen(LoginDialog.class);
        assertEquals("Sign in", text(screen, R.id.sign_in_title));
        assertEquals("Sign in", text(screen, R.id.login_btn));
        assertEquals("EN", text(screen, R.id.change_lan));
    }

    @Test
    public void theLanguageChooserSwitchesTheLoginScreenAndIsRemembered() {
        GameSDK.getInstance().login();
        LoginDialog screen = awaitScreen(LoginDialog.class);
        // Going by the assertions that follow, item 2 is Thai and item 1 English.
        choose(screen, 2);
        // The Thai title must replace the English one as soon as Thai is chosen.
        assertEquals("เข้าสู่ระบบ", text(screen, R.id.sign_in_title));
        assertEquals("TH", text(screen, R.id.change_lan));
        assertEquals(Language.THAI, DatabaseHelper.getInstance().getSelectedLanguage());

        choose(screen, 1);
        assertEquals("Sign in", text(screen, R.id.login_btn));
        assertEquals(Language.ENGLISH, DatabaseHelper.getInstance().getSelectedLanguage());
    }

    private static void choose(LoginDialog screen, int item) {
        click(screen, R.id.change_lan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs the main looper so the relabel happens before the assertions read the views.
        idle();
    }
}
