package com.IxmeRex.sdk_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.database.AppPreferencesEnum;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tiktok.TikTokBusinessSdk;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

/**
 * Runs the SDK as a game does: a fresh process state, the account server stand-in on a free
 * loopback port, a game Activity whose AuthCallback records what it hears, and GameSDK.init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected GameActivity activity;
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /** The game's Activity: an AppCompat theme, and activity results forwarded to the SDK. */
    public static class GameActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startGame() throws Exception {
        // Robolectric keeps static state between tests: each test starts from a new process's.
        resetStatics(GameSDK.class, BaseAPI.class, DatabaseHelper.class, AppPreferencesEnum.class, FirebaseAnalytics.class,
                FirebaseRemoteConfig.class, AppEventsLogger.class, AccessToken.class, Adjust.class,
                TikTokBusinessSdk.class, BillingClient.class);
        FirebaseAuth.getInstance().signOut();
        server = AccountServer.start(0, "client-id");
        activity = Robolectric.buildActivity(GameActivity.class, launchIntent()).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        AccountListenerService.getInstance().setAuthListener(new AuthCallback() {
            public void onLoginSuccess(UserLogin u) { heard.add("login " + u.getUserId() + " " + u.getUserName()); }
            public void onLoginFail(String m) { heard.add("loginFail " + m); }
            public void onLogoutSuccess() { heard.add("logout"); }
            public void onDeleteAccountSuccess() { heard.add("deleted"); }
            public void onPaymentInit(String m) { heard.add("paymentInit " + m); }
            public void onPaymentCompleted(String m) { heard.add("paymentCompleted " + m); }
            public void onPaymentFail(String m) { heard.add("paymentFail " + m); }
        });
        GameSDK.getInstance().init(activity, server.baseUrl(), "client-id", "client-key");
        idle();
    }

    /** The intent the game's Activity is launched with: none, unless the game is opened by a link. */
    protected Intent launchIntent() {
        return null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetStatics(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m)) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (Modifier.isFinal(m) && f.getName().equals(f.getName().toUpperCase())) continue;
                if (v instanceof Collection) ((Collection<?>) v).clear();
                else if (v instanceof Map) ((Map<?, ?>) v).clear();
                else if (!Modifier.isFinal(m)) f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void awaitHeard(String prefix) {
        await(() -> heard.stream().anyMatch(h -> h.startsWith(prefix)));
    }

    /** Waits until the newest dialog on screen is of the given type. */
    protected static <T extends Dialog> T awaitScreen(Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Dialog screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Dialog screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Dialog screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A call straight to the account server, as another device would make. */
    protected JSONObject call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery + "&client_id=client-id").openConnection();
        c.setRequestMethod("POST");
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    protected JSONObject register(String username, String password, String source) throws Exception {
        return call("api/users/register?username=" + username + "&password=" + password + "&confirm_password="
                + password + "&email=&source=" + source);
    }

    /** A player who signed in on this device before: the tokens the SDK keeps. */
    protected void storeSession(String username, String password) throws Exception {
        JSONObject data = call("api/auths/token?grant_type=password&username=" + username + "&password=" + password)
                .getJSONObject("data");
        DatabaseHelper.getInstance().setUserId(data.getInt("user_id"));
        DatabaseHelper.getInstance().setAccessToken(data.getString("access_token"));
        DatabaseHelper.getInstance().setRefreshToken(data.getString("refresh_token"));
    }
}
