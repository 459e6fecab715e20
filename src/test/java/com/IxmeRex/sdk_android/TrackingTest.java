package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.IxmeRex.sdk_android.apis.SignInAPI;
import com.IxmeRex.sdk_android.apis.SignUpAPI;
import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class TrackingTest extends SdkTestBase {
    private static final String PREFIX = "com_IxmeRex_sdk_android_";
    private GameSDK sdk;
    private String gaid;

    @Before
    public void deviceReady() {
        sdk = GameSDK.getInstance();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("vn");
        await(() -> sdk.GAID != null);
        gaid = sdk.GAID;
    }

    private static List<String> names(List<Pair<String, Bundle>> events) {
        return events.stream().map(e -> e.first).collect(Collectors.toList());
    }

    private static List<String> adjustTokens() {
        return Adjust.trackedEvents.stream().map(e -> e.eventToken).collect(Collectors.toList());
    }

    @Test
    public void trackEventSendsAdjustOnlyEventsToAdjustAloneAndOthersEverywhere() {
        sdk.trackEvent("{\"event\":\"level_achieved\"}");
        sdk.trackEvent("{\"event\":\"tutorial_begin\"}");
        sdk.trackEvent("{\"event\":");

        assertEquals(List.of("tutorial_begin"), names(FirebaseAnalytics.loggedEvents));
        assertEquals(List.of("tutorial_begin"), names(AppEventsLogger.loggedEvents));
        Bundle params = FirebaseAnalytics.loggedEvents.get(0).second;
        assertEquals("vn", params.getString("country_type"));
        assertEquals(gaid, params.getString("device_id"));
        assertEquals(1, TikTokBusinessSdk.trackedEvents.size());
        TTBaseEvent tiktok = TikTokBusinessSdk.trackedEvents.get(0);
        assertEquals("tutorial_begin", tiktok.eventName);
        assertEquals(Map.of("event_name", "tutorial_begin", "country_type", "vn", "device_id", gaid), tiktok.properties);
        assertEquals(List.of("abc126", "abc999"), adjustTokens());
        AdjustEvent adjust = Adjust.trackedEvents.get(1);
        assertEquals("tutorial_begin", adjust.callbackParameters.get("event_name"));
        assertEquals(gaid, adjust.callbackParameters.get("device_id"));
        assertEquals("vn", adjust.callbackParameters.get("country_code"));
    }

    @Test
    public void trackEventRoleMapsTheTypeAndSendsTheRole() {
        sdk.trackEventRole("{\"type\":\"4\",\"username\":\"Hero\",\"uid\":\"1001\",\"serverId\":\"s1\","
                + "\"level\":\"12\",\"roleId\":\"r7\",\"vip\":\"3\"}");
        sdk.trackEventRole("{\"type\":\"4\",\"upload_type\":\"create_role\",\"uid\":\"1001\",\"roleId\":\"r8\"}");

        assertEquals(List.of("LevelUp"), names(FirebaseAnalytics.loggedEvents));
        assertEquals(List.of("LevelUp"), names(AppEventsLogger.loggedEvents));
        Bundle params = FirebaseAnalytics.loggedEvents.get(0).second;
        assertEquals("Hero", params.getString("role_name"));
        assertEquals("r7", params.getString("role_id"));
        assertEquals("s1", params.getString("server_id"));
        assertEquals("1001", params.getString("user_id"));
        assertEquals(1, TikTokBusinessSdk.trackedEvents.size());
        TTBaseEvent tiktok = TikTokBusinessSdk.trackedEvents.get(0);
        assertEquals("LevelUp", tiktok.eventName);
        assertEquals("12", tiktok.properties.get("level"));
        assertEquals("3", tiktok.properties.get("vip"));
        assertEquals(List.of("abc999", "abc127"), adjustTokens());
        Map<String, String> levelUp = Adjust.trackedEvents.get(0).callbackParameters;
        assertEquals("LevelUp", levelUp.get("event_name"));
        assertEquals("Hero", levelUp.get("role_name"));
        assertEquals("12", levelUp.get("level"));
        assertEquals("3", levelUp.get("vip"));
        assertEquals("r8", Adjust.trackedEvents.get(1).callbackParameters.get("role_id"));
    }

    @Test
    public void trackEventRegNeverReachesTikTok() {
        DatabaseHelper.getInstance().setUserId(1001);
        sdk.trackEventReg("{\"event\":\"login\"}", 1001, LoginType.GOOGLE);
        sdk.trackEventReg("{\"event\":\"complete_registration\"}", 1001, LoginType.GOOGLE);

        assertEquals(List.of("login"), names(FirebaseAnalytics.loggedEvents));
        assertEquals(List.of("login"), names(AppEventsLogger.loggedEvents));
        Bundle params = FirebaseAnalytics.loggedEvents.get(0).second;
        assertEquals(1001, params.getInt("user_id"));
        assertEquals("GOOGLE", params.getString("user_type"));
        assertEquals(gaid, params.getString("device_id"));
        assertTrue(TikTokBusinessSdk.trackedEvents.isEmpty());
        assertEquals(List.of("y9rf0q", "203cwg"), adjustTokens());
        Map<String, String> login = Adjust.trackedEvents.get(0).callbackParameters;
        assertEquals("1001", login.get("user_id"));
        assertEquals("GOOGLE", login.get("user_type"));
    }

    @Test
    public void trackEventPurchaseGoesToAdjustOnlyWithRevenue() {
        sdk.trackEventPurchase("{\"event\":\"purchase\"}", "1001", "r7", "s1", "12", "4.99", "USD", "gem_100",
                "gems", "order-9");

        assertTrue(FirebaseAnalytics.loggedEvents.isEmpty());
        assertTrue(AppEventsLogger.loggedEvents.isEmpty());
        assertTrue(TikTokBusinessSdk.trackedEvents.isEmpty());
        assertEquals(1, Adjust.trackedEvents.size());
        AdjustEvent purchase = Adjust.trackedEvents.get(0);
        assertEquals(4.99, purchase.revenue, 1e-5);
        assertEquals("USD", purchase.currency);
        assertEquals("gem_100", purchase.callbackParameters.get("item_id"));
        assertEquals("order-9", purchase.callbackParameters.get("order_id"));
        assertEquals("1001", purchase.callbackParameters.get("user_id"));
    }

    @Test
    public void remoteConfigGivesTheDefaultsThenTheRefreshedServerValues() {
        assertEquals("sandbox", sdk.getRemoteConfigString(PREFIX + "adjust_environment"));
        assertEquals("YOUR_TIKTOK_APP_ID", sdk.getRemoteConfigString(PREFIX + "tiktok_app_id"));
        assertFalse(sdk.getRemoteConfigBoolean(PREFIX + "double_xp"));

        FirebaseRemoteConfig.serverValues.put(PREFIX + "double_xp", "true");
        FirebaseRemoteConfig.serverValues.put(PREFIX + "max_level", "60");
        sdk.forceRefreshRemoteConfig();
        idle();

        assertTrue(sdk.getRemoteConfigBoolean(PREFIX + "double_xp"));
        assertEquals(60L, sdk.getRemoteConfigLong(PREFIX + "max_level"));
        assertEquals("sandbox", sdk.getRemoteConfigString(PREFIX + "adjust_environment"));
    }

    @Test
    public void adjustTokensComeFromRemoteConfigOrTheGameElseTheBuiltInTable() {
        FirebaseRemoteConfig.serverValues.put(PREFIX + "adjust_event_tokens", "{\"login\":\"rc0001\"}");
        sdk.trackEvent("{\"event\":\"login\"}");
        sdk.forceRefreshRemoteConfig();
        idle();
        sdk.trackEvent("{\"event\":\"login\"}");
        sdk.setAdjustEventTokens(Map.of("tutorial_begin", "gm0001"));
        sdk.trackEvent("{\"event\":\"login\"}");
        sdk.trackEvent("{\"event\":\"tutorial_begin\"}");

        assertEquals(List.of("y9rf0q", "rc0001", "y9rf0q", "gm0001"), adjustTokens());
    }

    @Test
    public void initFillsTheIdsThatSignInAndRegisterSend() throws Exception {
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), gaid);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sdk.FCMTOKEN);
        assertEquals(FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult(), sdk.FirebaseID);

        List<String> answers = new ArrayList<>();
        LoginResponseListener listener = new LoginResponseListener() {
            public void onSuccess(UserLogin u) { answers.add("ok " + u.getUserName()); }
            public void onError(String m) { answers.add(m); }
        };
        SignUpAPI register = new SignUpAPI(activity, "bob", "secret1", "secret1", LoginType.NEXT_ID, "", "");
        SignInAPI signIn = new SignInAPI(activity, "bob", "secret1");
        register.setListener(listener);
        signIn.setListener(listener);
        register.Request();
        await(() -> answers.size() == 1);
        signIn.Request();
        await(() -> answers.size() == 2);

        assertEquals(List.of("ok bob", "ok bob"), answers);
        for (BaseAPI call : List.of(register, signIn)) {
            assertEquals(gaid, call.APIParams.get("gaid"));
            assertEquals(sdk.FCMTOKEN, call.APIParams.get("fcm"));
            assertEquals(sdk.FirebaseID, call.APIParams.get("app_instance_id"));
        }
    }
}
