package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.graphics.LinearGradient;
import android.view.View.MeasureSpec;

import com.IxmeRex.UICustom.GradientTextView;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.Notify;
import com.IxmeRex.sdk_android.models.enums.Language;
import com.google.gson.Gson;
import com.tiktok.TikTokBusinessSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SmallCallsTest extends SdkTestBase {

    @Test
    public void setClipboardPutsTheTextOnTheClipboard() {
        GameSDK.getInstance().setClipboard("ID 1001");

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ID 1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void identifyUserToTikTokPassesTheFourValuesAndNullsAsEmpty() {
        GameSDK.getInstance().identifyUserToTikTok("1001", "alice", "0901234567", "alice@mail.com");
        assertEquals(List.of("1001", "alice", "0901234567", "alice@mail.com"),
                List.of(TikTokBusinessSdk.identifiedUser));

        GameSDK.getInstance().identifyUserToTikTok(null, null, null, null);
        assertEquals(List.of("", "", "", ""), List.of(TikTokBusinessSdk.identifiedUser));
    }

    @Test
    public void gradientTextViewLaysOutWithAGradient() {
        GradientTextView view = new GradientTextView(activity);
        view.setText("IxmeRex");
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);

        assertTrue(view.getPaint().getShader() instanceof LinearGradient);
    }

    @Test
    public void notificationListKeepsWhatIsAddedSetAndCleared() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        Gson gson = new Gson();
        String gift = "{\"title\":\"Gift\",\"message\":\"100 gems\"}";
        String event = "{\"title\":\"Event\",\"message\":\"Double XP\"}";

        db.addNotification(new Notify("Gift", "100 gems"));
        db.addNotification(new Notify("Event", "Double XP"));
        assertEquals("[" + gift + "," + event + "]", gson.toJson(db.getNotifications()));

        db.setNotification(new ArrayList<>(List.of(new Notify("Event", "Double XP"))));
        assertEquals("[" + event + "]", gson.toJson(db.getNotifications()));

        db.setNotification(null);
        assertNull(db.getNotifications());

        db.addNotification(new Notify("Gift", "100 gems"));
        db.clearNotifications();
        assertNull(db.getNotifications());
    }

    @Test
    @Config(qualifiers = "th")
    public void theDeviceLanguageIsTakenAtInitAndKept() {
        assertEquals(Language.THAI, DatabaseHelper.getInstance().getSelectedLanguage());

        Locale.setDefault(Locale.ENGLISH);
        assertEquals(Language.THAI, DatabaseHelper.getInstance().getSelectedLanguage());
    }
}
