/*
 * Wires a game client to account login, in-app billing, remote configuration and several analytics
 * services through one lazily created shared instance. init must run first with an Activity: it
 * stores the first context, configures the API layer, asks once for notification permission,
 * starts Firebase, Facebook and Google Sign-In, and starts a remote-config fetch whose completion
 * initializes TikTok and Adjust with values keyed by the sanitized package name. The trackEvent
 * family parses a JSON string for an event name and routes it either to Adjust alone or to
 * Firebase with Facebook, TikTok and Adjust, each tagged with a device id and country. login,
 * showInfo and logout drive dialogs and the locally stored account, and report to the shared auth
 * callback.
 */
package com.IxmeRex.sdk_android;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.IxmeRex.sdk_android.apis.UserInfoAPI;
import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.dialogs.LinkAccountWithNextIdDialog;
import com.IxmeRex.sdk_android.dialogs.LoadingDialog;
import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.dialogs.SwitchAccountDialog;
import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.Language;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentParams;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled by init. Until it runs, appContext, the service clients, the trackers and
 * billingInApp stay null.
 */
public class GameSDK {
  /**
   * Set during init. logout uses mAuth, mLoginManager and mGoogleSignInClient to sign out of the
   * provider that matches the stored login type.
   */
  public FirebaseAuth mAuth;
  public LoginManager mLoginManager;
  public CallbackManager mCallbackManager;
  public GoogleSignInClient mGoogleSignInClient;
  private Context appContext;
  /**
   * Rebuilt on every init call from the activity passed in, unlike appContext, which keeps the
   * first one.
   */
  LoadingDialog loadingDialog;
  private FirebaseAnalytics mFirebaseAnalytics;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private AppEventsLogger fbLogger;
  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile GameSDK instance;
  /**
   * Taken from AccountListenerService during init and possibly null. Every use in login and logout
   * checks for null first.
   */
  private AuthCallback authCallback;
  /**
   * Null until init. onResume and onDestroy use that null to skip all lifecycle forwarding.
   */
  private GooglePlayBillingService billingInApp;
  /**
   * Holds the most recent login or info dialog so onActivityResult can hand sign-in results to a
   * LoginDialog.
   */
  private Dialog dialog;
  /**
   * Filled asynchronously by fetchGAID on a background thread. While it is null, every event
   * sender falls back to Utilities.getDeviceId for the device_id value.
   */
  public String GAID;
  /**
   * Set by GetID when the app instance id task succeeds. It stays null on failure.
   */
  public String FirebaseID;
  /**
   * Set by fetchFCMToken on success. It stays null if the token task fails.
   */
  public String FCMTOKEN;
  /**
   * Keeps the notification permission prompt to the first init call for the lifetime of the
   * singleton.
   */
  private boolean hasRequestedNotificationPermission = false;
  /**
   * The no-argument Handler binds to the looper of the thread that first calls getInstance. GetID,
   * sendFCMTokenToServer and fetchGAID post their work to that thread.
   */
  private final Handler handler = new Handler();
  /**
   * Maps event names to Adjust event tokens. The whole map is replaced by setAdjustEventTokens.
   * While it holds no entry for a name, getAdjustEventToken uses its built-in switch instead.
   */
  private Map<String, String> adjustEventTokens = new HashMap<>();

  /**
   * Double-checked locking: the unsynchronized check avoids a lock once the instance exists, and
   * the second check inside the lock stops two threads from each creating one.
   */
  public static GameSDK getInstance() {
    if (instance == null) {
      synchronized (GameSDK.class) {
        if (instance == null) {
          instance = new GameSDK();
        }
      }
    }
    return instance;
  }

  /**
   * The steps run in this order because later ones read what earlier ones set: Firebase before
   * FirebaseAuth, DatabaseHelper with a context before the no-argument lookups, and analytics
   * before GetID and the dynamic-link handler.
   */
  public void init(Activity context, String domain, String clientId, String clientKey) {
    // Runs first so the API layer has its domain and client credentials before any dialog or
    // request can start.
    BaseAPI.initConfig(domain, clientId, clientKey);
    // Only the first activity is kept. A later init with another activity still rebuilds
    // loadingDialog and the clients, but string lookups, dialogs and the dynamic-link listeners
    // keep using the first activity.
    if (appContext == null) {
      appContext = context;
    }
    if (!hasRequestedNotificationPermission) {
      requestNotificationPermission(context);
      hasRequestedNotificationPermission = true;
    }
    loadingDialog = new LoadingDialog(context);
    // Must come before FirebaseAuth.getInstance and the other Firebase getInstance calls below,
    // which need a default FirebaseApp to exist.
    FirebaseApp.initializeApp(appContext);
    // Creates the helper with a context. The no-argument getInstance calls below, and those in
    // login, logout and the Adjust senders, depend on it.
    DatabaseHelper.getInstance(appContext);
    mAuth = FirebaseAuth.getInstance();
    mLoginManager = LoginManager.getInstance();
    // Read once here. A listener registered with AccountListenerService after init is not picked
    // up until init runs again.
    authCallback = AccountListenerService.getInstance().getAuthListener();
    // Creates a new billing service on every init call, replacing the previous one.
    billingInApp = new GooglePlayBillingService(appContext);
    Language language = DatabaseHelper.getInstance().getSelectedLanguage();
    // Applies the stored language to the context, so strings read afterwards through appContext
    // follow the user's choice.
    Utilities.setLocal(appContext, language);

    // Initialize Firebase Analytics
    initTrackingFirebase(appContext);

    // Initialize Facebook SDK
    initTrackingFacebookEvent(appContext);

    // Initialize Firebase Remote Config (this will trigger other SDKs after fetching)
    initRemoteConfig(appContext);

    // Initialize Google Sign In
    googleInitialize(appContext);

    // Initialize Facebook Login
    facebookInitialize(appContext);

    // Fetch FCM token, app instance ID and advertising ID
    sendFCMTokenToServer();
    // Posted to the handler, so it reads mFirebaseAnalytics after initTrackingFirebase above has
    // set it.
    GetID();
    // Runs on its own thread, so GAID may still be null for events tracked soon after init.
    fetchGAID();
    fetchFCMToken();
    // The pending link is read from this activity's intent, while the listeners are scoped to
    // appContext cast to an Activity.
    handleDynamicLinkIntent(context);
  }

  // Helper method to create valid Firebase Remote Config keys
  private String getValidRemoteConfigKey(String packageName, String suffix) {
    // Replace all non-alphanumeric characters with underscores
    String sanitizedPackage = packageName.replaceAll("[^A-Za-z0-9_]", "_");
    // Each character outside letters, digits and underscore becomes an underscore. For example,
    // package "com.example.game" with suffix "tiktok_app_id" yields
    // "com_example_game_tiktok_app_id".
    return sanitizedPackage + "_" + suffix;
  }

  /**
   * Values are stored under package-prefixed keys, so values for different package names do not
   * collide in one remote config project.
   */
  private void initRemoteConfig(Context context) {
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    // With a 3600-second minimum interval, a fetchAndActivate within an hour of the last
    // successful fetch reuses cached values instead of asking the server.
    FirebaseRemoteConfigSettings configSettings =
      new FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(3600)
        .build();

    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    // Get the package name from the context instance
    String packageName = context.getPackageName();

    // These defaults are returned by getString for any key with no fetched or activated value, so
    // the TikTok and Adjust setup always reads some string.
    Map<String, Object> defaultConfig = new HashMap<>();
    defaultConfig.put(getValidRemoteConfigKey(packageName, "tiktok_app_id"), "YOUR_TIKTOK_APP_ID");
    defaultConfig.put(
      getValidRemoteConfigKey(packageName, "adjust_app_token"),
      "YOUR_ADJUST_APP_TOKEN"
    );
    defaultConfig.put(
      getValidRemoteConfigKey(packageName, "adjust_environment"),
      "sandbox"
    );
    // The "{}" default parses to an empty map in loadAdjustEventTokensFromRemoteConfig, which
    // leaves only the built-in fallback tokens in effect.
    defaultConfig.put(
      getValidRemoteConfigKey(packageName, "adjust_event_tokens"),
      "{}"
    ); // Default empty JSON
    mFirebaseRemoteConfig.setDefaultsAsync(defaultConfig);

    // The fetch is asynchronous. TikTok and Adjust start only from its completion listener, not
    // from init itself.
    fetchRemoteConfig();
  }

  private void fetchRemoteConfig() {
    mFirebaseRemoteConfig
      .fetchAndActivate()
      .addOnCompleteListener(task -> {
        // Both branches start TikTok and Adjust, so they run even after a failed fetch, using the
        // last activated values or the defaults.
        if (task.isSuccessful()) {
          // false means the fetch completed but activation changed nothing, for example when
          // cached values were already active.
          boolean updated = task.getResult();
          Log.d("RemoteConfig", "Config params updated: " + updated);
          initTrackingTikTokSdk(appContext);
          initAdjustSdk(appContext);
        } else {
          Log.e("RemoteConfig", "Fetch failed");
          initTrackingTikTokSdk(appContext);
          initAdjustSdk(appContext);
        }
      });
  }

  /**
   * The TikTok app id comes from remote config, while the SDK's own app id is the package name.
   * Tracking starts only in the success callback, so events sent before or after a failed
   * initialization are handed to an SDK that never started tracking.
   */
  private void initTrackingTikTokSdk(Context context) {
    // Get the package name from the context instance
    String packageName = context.getPackageName();
    String tiktokAppId = mFirebaseRemoteConfig.getString(
      getValidRemoteConfigKey(packageName, "tiktok_app_id")
    );

    Log.d("TikTokSDK", "Initializing TikTok SDK with App ID: " + tiktokAppId);

    // enableAutoIapTrack lets the TikTok SDK record in-app purchases by itself, apart from the
    // purchase builder further down.
    TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context)
      .setAppId(context.getPackageName())
      .setTTAppId(tiktokAppId)
      .enableAutoIapTrack();

    TikTokBusinessSdk.initializeSdk(
      ttConfig,
      new TikTokBusinessSdk.TTInitCallback() {
        @Override
        public void success() {
          Log.d("TikTokSDK", "TikTok Business SDK initialized successfully");
          TikTokBusinessSdk.startTrack();
        }

        @Override
        public void fail(int code, String msg) {
          Log.e("TikTokSDK", "TikTok Business SDK initialization failed: " + msg);
        }
      }
    );
  }

  // Initialize Adjust SDK with Remote Config values
  private void initAdjustSdk(Context context) {
    // Get package name from context instance
    String packageName = context.getPackageName();
    // Runs from the remote-config completion listener, so both values reflect whatever was active
    // at that moment.
    String adjustAppToken = mFirebaseRemoteConfig.getString(
      getValidRemoteConfigKey(packageName, "adjust_app_token")
    );
    String adjustEnvironment = mFirebaseRemoteConfig.getString(
      getValidRemoteConfigKey(packageName, "adjust_environment")
    );

    // Anything other than "production" falls back to sandbox
    String environment = "production".equals(adjustEnvironment)
      ? "production"
      : "sandbox";

    // Logs the raw config value, not the resolved environment, so a value such as "prod" shows
    // here while sandbox is used.
    Log.d(
      "AdjustSDK",
      "Initializing Adjust SDK with token: " +
      adjustAppToken +
      ", environment: " +
      adjustEnvironment
    );

    AdjustConfig config = new AdjustConfig(
      context,
      adjustAppToken,
      environment
    );
    config.setLogLevel(LogLevel.WARN);

    // Set Facebook App ID
    try {
      // Kept inside the try so that a failed resource lookup only logs, and Adjust still starts
      // without a Facebook app id.
      String facebookAppId = context.getString(R.string.APP_facebook_id);
      config.setFbAppId(facebookAppId);
      Log.d("AdjustSDK", "Setting Facebook App ID: " + facebookAppId);
    } catch (Exception e) {
      // Log error if R.string.APP_facebook_id is not found
      Log.e("AdjustSDK", "Error getting Facebook App ID: " + e.getMessage());
    }
    // Event tokens are loaded after initSdk. Events tracked before this point use the fallback
    // tokens from getAdjustEventToken.
    Adjust.initSdk(config);

    // Load event tokens from Remote Config after initialization
    loadAdjustEventTokensFromRemoteConfig();

    Log.d("AdjustSDK", "Adjust SDK initialized successfully");
  }

  /**
   * Clears first and then copies, so names missing from the new map lose their token and fall back
   * to the defaults. A null argument throws from putAll after the map is already cleared.
   */
  public void setAdjustEventTokens(Map<String, String> eventTokens) {
    adjustEventTokens.clear();
    adjustEventTokens.putAll(eventTokens);
    Log.d(
      "AdjustSDK",
      "Adjust event tokens configured: " + eventTokens.size() + " tokens"
    );
  }

  // Load event tokens from Firebase Remote Config
  private void loadAdjustEventTokensFromRemoteConfig() {
    // Parses a flat JSON object of event names to tokens. For example, {"login":"t1"} becomes a
    // map with login mapped to t1. Malformed JSON throws before setAdjustEventTokens runs, so the
    // previous tokens stay in place.
    try {
      String packageName = appContext.getPackageName();
      String jsonTokens = mFirebaseRemoteConfig.getString(
        getValidRemoteConfigKey(packageName, "adjust_event_tokens")
      );

      // An empty string skips the update. "{}" still calls setAdjustEventTokens with an empty map,
      // which clears any tokens set before.
      if (!jsonTokens.isEmpty()) {
        JSONObject tokensJson = new JSONObject(jsonTokens);
        Map<String, String> eventTokens = new HashMap<>();

        Iterator<String> keys = tokensJson.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          String token = tokensJson.getString(key);
          eventTokens.put(key, token);
        }

        setAdjustEventTokens(eventTokens);
        Log.d(
          "AdjustSDK",
          "Successfully loaded " +
          eventTokens.size() +
          " event tokens from Remote Config"
        );
      }
    } catch (JSONException e) {
      Log.e(
        "AdjustSDK",
        "Error parsing event tokens JSON from Remote Config: " +
        e.getMessage()
      );
    }
  }

  /**
   * The runtime request applies only on API 33 and above, where notifications need
   * POST_NOTIFICATIONS. The answer goes to the activity's onRequestPermissionsResult with request
   * code 1; this class does not read it.
   */
  private void requestNotificationPermission(Activity context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (
        ContextCompat.checkSelfPermission(
          context,
          Manifest.permission.POST_NOTIFICATIONS
        ) !=
        PackageManager.PERMISSION_GRANTED
      ) {
        ActivityCompat.requestPermissions(
          context,
          new String[] { Manifest.permission.POST_NOTIFICATIONS },
          1
        );
      }
    }
  }

  /**
   * FCMTOKEN is written from the task's completion callback, so it is null until that callback
   * runs and stays null on failure.
   */
  public void fetchFCMToken() {
    FirebaseMessaging
      .getInstance()
      .getToken()
      .addOnCompleteListener(
        new OnCompleteListener<String>() {
          @Override
          public void onComplete(@NonNull Task<String> task) {
            if (!task.isSuccessful()) {
              Log.w(
                TAG,
                "Fetching FCM registration token failed",
                task.getException()
              );
              return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            FCMTOKEN = token;

            Log.d(TAG, "FCM Token: " + token);
          }
        }
      );
  }

  /**
   * getAdvertisingIdInfo blocks and cannot be called on the main thread, so it runs on a new
   * thread. Any failure, such as Play services being unavailable, is logged and leaves GAID as it
   * was.
   */
  public void fetchGAID() {
    Runnable runnable = () -> {
      try {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
          appContext
        );
        // An Info object is not expected to be null here, but the guard stores null rather than
        // throwing if one is.
        final String gaid = (adInfo != null) ? adInfo.getId() : null;

        this.GAID = gaid;

        Log.d("GameSDK", "GAID: " + gaid);

        // Logs the same value again from the handler's thread, which is the thread that created
        // the singleton.
        handler.post(() -> Log.d("GameSDK UI Thread", "GAID: " + gaid));
      } catch (Exception e) {
        Log.e("GameSDK", "Error fetching GAID", e);
      }
    };

    new Thread(runnable).start();
  }

  /**
   * Listeners registered with an Activity are removed when that activity stops, so a result
   * arriving later is dropped.
   */
  private void handleDynamicLinkIntent(Activity context) {
    FirebaseDynamicLinks
      .getInstance()
      .getDynamicLink(context.getIntent())
      .addOnSuccessListener(
        (Activity) appContext,
        new OnSuccessListener<PendingDynamicLinkData>() {
          @Override
          public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
            // The link is null when the app was opened without a dynamic link, and nothing is
            // logged then.
            if (pendingDynamicLinkData != null) {
              Uri deepLink = pendingDynamicLinkData.getLink();
              String source = deepLink.getQueryParameter("utm_source");
              String medium = deepLink.getQueryParameter("utm_medium");
              String campaign = deepLink.getQueryParameter("utm_campaign");

              // All three UTM parameters must be present. For example,
              // ?utm_source=a&utm_medium=b&utm_campaign=c logs campaign_details and app_open, each
              // with source=a, medium=b, campaign=c, and a link with any one of them missing logs
              // nothing.
              if (source != null && medium != null && campaign != null) {
                Bundle bundle = new Bundle();
                bundle.putString("source", source);
                bundle.putString("medium", medium);
                bundle.putString("campaign", campaign);
                mFirebaseAnalytics.logEvent("campaign_details", bundle);
                mFirebaseAnalytics.logEvent("app_open", bundle);
              }
            }
          }
        }
      )
      .addOnFailureListener(
        (Activity) appContext,
        new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            Log.w(TAG, "getDynamicLink:onFailure", e);
          }
        }
      );
  }

  /**
   * Every Firebase sender and GetID read mFirebaseAnalytics, so this must run before them.
   */
  private void initTrackingFirebase(Context context) {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * The flags are set before fullyInitialize so the SDK starts with auto-logging and advertiser id
   * collection enabled. fbLogger is then used by the Firebase senders to mirror events to
   * Facebook.
   */
  private void initTrackingFacebookEvent(Context context) {
    FacebookSdk.setAutoLogAppEventsEnabled(true);
    FacebookSdk.setAdvertiserIDCollectionEnabled(true);
    FacebookSdk.setAutoInitEnabled(true);
    FacebookSdk.fullyInitialize();
    fbLogger = AppEventsLogger.newLogger(context);
  }

  private void googleInitialize(Context context) {
    // Asks Google Sign-In for an ID token issued for the web client id resource, plus the user's
    // email.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
      GoogleSignInOptions.DEFAULT_SIGN_IN
    )
      .requestIdToken(context.getString(R.string.APP_default_web_client_id)).requestEmail()
      .build();
    mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
  }

  private void facebookInitialize(Context context) {
    // A fresh callback manager replaces the previous one on each init call.
    mCallbackManager = CallbackManager.Factory.create();
  }

  /**
   * Posted to the handler thread. The fetched token is only logged here; FCMTOKEN is set by
   * fetchFCMToken.
   */
  public void sendFCMTokenToServer() {
    Runnable runnable = () -> {
      FirebaseMessaging
        .getInstance()
        .getToken()
        .addOnCompleteListener(task -> {
          if (!task.isSuccessful()) {
            Log.w(
              "PushNotificationService",
              "Fetching FCM registration token failed",
              task.getException()
            );
            return;
          }

          // Get new FCM registration token
          String token = task.getResult();
          Log.d("PushNotificationService SDK", "Token: " + token);
        });
    };
    handler.post(runnable);
  }

  /**
   * Posted to the handler, so if init runs on that thread the runnable sees mFirebaseAnalytics
   * already set. The result lands in FirebaseID only on success.
   */
  public void GetID() {
    Runnable runnable = () -> {
      mFirebaseAnalytics
        .getAppInstanceId()
        .addOnCompleteListener(task -> {
          if (!task.isSuccessful()) {
            Log.w(
              "FirebaseAnalytics",
              "Fetching FCM registration token failed",
              task.getException()
            );
            return;
          }

          // Get Firebase app instance ID
          String token = task.getResult();
          FirebaseID = token;
          Log.d("App Instance", "ID: " + token);
        });
    };
    handler.post(runnable);
  }

  /**
   * Runs on the UI thread of the activity found from appContext. An empty stored access token
   * opens LoginDialog directly. Otherwise the token is checked by fetching user info: success
   * offers a switch-account prompt, and an error falls back to LoginDialog.
   */
  public void login() {
    Activity activity = Utilities.getActivity(appContext);
    activity.runOnUiThread(() -> {
      String token = DatabaseHelper
        .getInstance()
        .getAccessToken();
      if (token.isEmpty()) {
        // Stored in the dialog field so onActivityResult can forward provider sign-in results to
        // it.
        dialog = new LoginDialog(appContext);
        dialog.show();
      } else {
        UserInfoAPI userInfoAPI = new UserInfoAPI(appContext);
        userInfoAPI.setListener(
          new UserInformationResponseListener() {
            @Override
            public void onSuccess(UserInfo model) {
              // Combines the fetched id and name with the locally stored token, which is what
              // authCallback receives.
              UserLogin userLogin = new UserLogin(
                model.getUserId(),
                token,
                model.getUsername()
              );
              SwitchAccountDialog switchAccountDialog = new SwitchAccountDialog(
                appContext,
                appContext.getString(R.string.text_welcom) +
                userLogin.getUserName(),
                5,
                () -> {
                  // The callback, the welcome toast, the link prompt and the TikTok identify call
                  // are all skipped when no auth listener was registered before init.
                  if (authCallback != null) {
                    authCallback.onLoginSuccess(userLogin);
                    String message = String.format(
                      appContext.getString(
                        R.string.APP_welcome_user_messages
                      ),
                      model.getUsername()
                    );
                    CustomToast
                      .makeText(appContext, message, 3)
                      .show();

                    // Check if we need to ask for linking a IxmeRex ID
                    handleAskLinkAccountWithNextId(model);

                    // Identify user to TikTok
                    identifyUserToTikTok(
                      String.valueOf(model.getUserId()),
                      model.getUsername(),
                      "", // phone number can be added if needed
                      model.getEmail()
                    );
                  }
                }
              );

              switchAccountDialog.show();
            }

            @Override
            public void onError(String message) {
              // Any error fetching user info, including a rejected stored token, sends the user to
              // a fresh login.
              dialog = new LoginDialog(appContext);
              dialog.show();
            }
          }
        );
        userInfoAPI.Request();
      }
    });
  }

  /**
   * Reads the "event" field and routes it. For example, {"event":"login"} goes to Firebase and
   * Facebook, TikTok and Adjust, while {"event":"purchase"} matches the adjust-only list and goes
   * to Adjust alone. A missing field yields an empty name, which is sent to all three. Only JSON
   * parse errors are caught here.
   */
  public void trackEvent(String data) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String eventName = jsonObject.optString("event");

      // Check if this is an Adjust-only event
      if (isAdjustOnlyEvent(eventName)) {
        // Send only to Adjust
        sendEventToAdjust(eventName);
      } else {
        // Send to all SDKs (Firebase, TikTok, Adjust)
        sendEventToFirebase(eventName);
        sendEventToTikTok(eventName);
        sendEventToAdjust(eventName);
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
    }
  }

  /**
   * upload_type takes priority over type, and numeric codes 1 to 13 are renamed. For example,
   * {"type":"4"} becomes LevelUp. No renamed value matches the adjust-only list, so coded events
   * reach all three services, while a name such as level_achieved passes through and goes to
   * Adjust only.
   */
  public void trackEventRole(String data) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String eventName = jsonObject.optString("upload_type", "");
      if (eventName.isEmpty()) {
        eventName = jsonObject.optString("type", "");
      }
      // Map event numbers to event names
      if ("1".equals(eventName)) eventName = "EnterGame";
      else if ("2".equals(eventName)) eventName = "CreateRole";
      else if ("3".equals(eventName)) eventName = "SelectServer";
      else if ("4".equals(eventName)) eventName = "LevelUp";
      else if ("5".equals(eventName)) eventName = "QuitGame";
      else if ("6".equals(eventName)) eventName = "Recharge";
      else if ("7".equals(eventName)) eventName = "ShopPurchase";
      else if ("8".equals(eventName)) eventName = "FirstRecharge";
      else if ("9".equals(eventName)) eventName = "SevenDrawCards";
      else if ("10".equals(eventName)) eventName = "DrawCard";
      else if ("11".equals(eventName)) eventName = "GameCard";
      else if ("12".equals(eventName)) eventName = "FinishGuide";
      else if ("13".equals(eventName)) eventName = "FinishChapter";

      // optString returns "" for a missing key, so absent role fields are sent as empty strings,
      // not null.
      String name = jsonObject.optString("username");
      String id = jsonObject.optString("uid");
      String serverId = jsonObject.optString("serverId");
      String level = jsonObject.optString("level");
      String roleId = jsonObject.optString("roleId");
      String vipLevel = jsonObject.optString("vip");

      // Check if this is an Adjust-only event
      if (isAdjustOnlyEvent(eventName)) {
        // Send only to Adjust
        sendEventToAdjustRole(
          eventName,
          name,
          id,
          level,
          roleId,
          vipLevel,
          serverId
        );
      } else {
        // Send to all SDKs (Firebase, TikTok, Adjust)
        sendEventToFirebaseRole(
          eventName,
          name,
          id,
          level,
          roleId,
          vipLevel,
          serverId
        );
        sendEventToTikTokRole(
          eventName,
          name,
          id,
          level,
          roleId,
          vipLevel,
          serverId
        );
        sendEventToAdjustRole(
          eventName,
          name,
          id,
          level,
          roleId,
          vipLevel,
          serverId
        );
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
    }
  }

  /**
   * Builds one bundle and logs it to both Firebase and Facebook. The level and vipLevel arguments
   * are not put in the bundle.
   */
  private void sendEventToFirebaseRole(
    String eventName,
    String name,
    String id,
    String level,
    String roleId,
    String vipLevel,
    String serverId
  ) {
    // Uses the advertising id once fetchGAID has stored it, otherwise the utility device id. The
    // other senders choose the device id the same way.
    String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);

    Bundle params = new Bundle();
    // getCountryCode is called again for the log line, so the two values come from separate
    // lookups.
    params.putString("country_type", getCountryCode());
    params.putString("device_id", deviceId);
    params.putString("user_id", id);
    params.putString("role_id", roleId);
    params.putString("role_name", name);
    params.putString("server_id", serverId);
    Log.d(
      TAG,
      "Send Event Role: " +
      eventName +
      ", Device: " +
      deviceId +
      ", Country: " +
      getCountryCode() +
      ", user_id: " +
      id +
      ", role_id: " +
      roleId +
      ", role_name: " +
      name +
      ", server_id: " +
      serverId
    );

    mFirebaseAnalytics.logEvent(eventName, params);
    fbLogger.logEvent(eventName, params);
  }

  /**
   * Unlike trackEvent, a non-adjust-only name goes to Firebase with Facebook and to Adjust, but
   * not to TikTok.
   */
  public void trackEventReg(String data, int userid, LoginType type) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String eventName = jsonObject.optString("event");

      // Check if this is an Adjust-only event
      if (isAdjustOnlyEvent(eventName)) {
        // Send only to Adjust
        sendEventToAdjustReg(eventName, userid, type);
      } else {
        // Send to Firebase and Adjust
        sendEventToFirebaseReg(eventName, userid, type);
        sendEventToAdjustReg(eventName, userid, type);
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
    }
  }

  /**
   * Only JSONException is caught. Float.valueOf throws NumberFormatException for a null or
   * non-numeric value, and that propagates to the caller. For example, "4.99" becomes 4.99f.
   * Whatever the event name, the purchase is sent only to Adjust.
   */
  public void trackEventPurchase(
    String data,
    String id,
    String roleId,
    String serverId,
    String level,
    String value,
    String currency,
    String itemId,
    String itemCategory,
    String orderId
  ) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String eventName = jsonObject.optString("event");

      // Send only to Adjust
      sendEventToAdjustPurchase(
        eventName,
        id,
        roleId,
        serverId,
        level,
        Float.valueOf(value),
        currency,
        itemId,
        itemCategory,
        orderId
      );
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
    }
  }

  /**
   * Records the purchase twice, first as a Facebook purchase with revenue and then as a Firebase
   * event carrying the same bundle.
   */
  private void sendEventToFirebasePurchase(
    String eventName,
    String id,
    String roleId,
    String serverId,
    String level,
    Float value,
    String currency,
    String itemId,
    String itemCategory,
    String orderId
  ) {
    String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);

    Bundle params = new Bundle();
    params.putString("country_type", getCountryCode());
    params.putString("device_id", deviceId);
    params.putString("user_id", id);
    params.putString("role_id", roleId);
    params.putString("server_id", serverId);
    params.putString("level", level);
    params.putFloat("value", value);
    params.putString("currency", currency);
    params.putString("item_id", itemId);
    params.putString("item_category", itemCategory);
    params.putString("orderId", orderId);
    params.putString("fb_currency", currency);
    params.putString("fb_content_type", "foxcoin");
    // BigDecimal of a float keeps its exact binary value. For example, 4.99f becomes
    // 4.9899997711181640625, not 4.99.
    BigDecimal revenue = new BigDecimal(value.floatValue());
    // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
    // currency, and nothing here catches it.
    Currency currencyType = Currency.getInstance(currency);
    fbLogger.logPurchase(revenue, currencyType, params);
    Log.d(
      TAG,
      "Send Event Purchase: " +
      eventName +
      ", Device: " +
      deviceId +
      ", Country: " +
      getCountryCode() +
      ", user_id: " +
      id +
      ", role_id: " +
      roleId +
      ", role_name: " +
      itemId +
      ", server_id: " +
      serverId
    );

    mFirebaseAnalytics.logEvent(eventName, params);
  }

  /**
   * user_id is stored as an int and user_type as String.valueOf of the login type, so a null type
   * is sent as "null".
   */
  private void sendEventToFirebaseReg(
    String eventName,
    int userId,
    LoginType loginType
  ) {
    String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);

    Bundle params = new Bundle();
    params.putString("country_type", getCountryCode());
    params.putString("device_id", deviceId);
    params.putInt("user_id", userId);
    params.putString("user_type", String.valueOf(loginType));
    Log.d(
      TAG,
      "Send Event: " +
      eventName +
      ", Device: " +
      deviceId +
      ", Country: " +
      getCountryCode() +
      ", user_type: " +
      loginType +
      ", user_id: " +
      userId
    );

    mFirebaseAnalytics.logEvent(eventName, params);
    fbLogger.logEvent(eventName, params);
  }

  /**
   * Returns the network operator's ISO country code, for example "us" in lower case. It can be
   * empty when there is no registered network, and it is null when there is no telephony service.
   */
  private String getCountryCode() {
    TelephonyManager tm = (TelephonyManager) appContext.getSystemService(
      Context.TELEPHONY_SERVICE
    );
    if (tm != null) {
      return tm.getNetworkCountryIso();
    }
    return null;
  }

  /**
   * Sends the same two-value bundle to Firebase and Facebook under the unchanged event name.
   */
  private void sendEventToFirebase(String eventName) {
    String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);

    Bundle params = new Bundle();
    params.putString("country_type", getCountryCode());
    params.putString("device_id", deviceId);

    Log.d(
      TAG,
      "Send Event: " +
      eventName +
      ", Device: " +
      deviceId +
      ", Country: " +
      getCountryCode()
    );

    mFirebaseAnalytics.logEvent(eventName, params);
    fbLogger.logEvent(eventName, params);
  }

  /**
   * Builds a custom event with an empty event id. Any exception from the TikTok SDK is logged so
   * trackEvent still reaches Adjust.
   */
  private void sendEventToTikTok(String eventName) {
    try {
      Log.d("TikTokSDK", "Sending event to TikTok: " + eventName);
      String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
      TTBaseEvent event = TTBaseEvent.newBuilder(eventName, "")
        .addProperty("event_name", eventName)
        .addProperty("country_type", getCountryCode())
        .addProperty("device_id", deviceId)
        .build();

      TikTokBusinessSdk.trackTTEvent(event);
    } catch (Exception e) {
      Log.e("TikTokSDK", "Error sending event to TikTok: " + e.getMessage(), e);
    }
  }

  /**
   * The token comes from the configured map or the fallback switch. The catch keeps Adjust
   * failures inside this method, so callers are not interrupted.
   */
  private void sendEventToAdjust(String eventName) {
    try {
      String eventToken = getAdjustEventToken(eventName);
      AdjustEvent adjustEvent = new AdjustEvent(eventToken);

      // Basic event information
      adjustEvent.addCallbackParameter("event_name", eventName);
      String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
      adjustEvent.addCallbackParameter("device_id", deviceId);

      // User information
      int userId = DatabaseHelper.getInstance().getUserId();
      // uid_rf is the locally stored user id and is added only when it is positive, so it is left
      // out when no user is logged in, assuming no login stores an id of zero or less.
      if (userId > 0) {
        adjustEvent.addCallbackParameter("uid_rf", String.valueOf(userId));
      }

      // Add common device parameters
      addCommonDeviceParameters(adjustEvent);

      Adjust.trackEvent(adjustEvent);
      Log.d(
        "AdjustSDK",
        "Sending event to Adjust: " + eventName + " with extended parameters"
      );
    } catch (Exception e) {
      Log.e("AdjustSDK", "Error sending event to Adjust: " + e.getMessage());
    }
  }

  /**
   * Every Adjust event gets these values. Helpers that fail fall back instead of throwing:
   * game_version becomes "unknown", disk sizes become 0, and network_type is empty when offline.
   */
  private void addCommonDeviceParameters(AdjustEvent adjustEvent) {
    // Timestamp
    adjustEvent.addCallbackParameter(
      "timestamp",
      String.valueOf(System.currentTimeMillis())
    );

    // App information
    adjustEvent.addCallbackParameter("package", appContext.getPackageName());
    // versionName comes from the package info of this app, read on each event.
    adjustEvent.addCallbackParameter("game_version", getGameVersion());

    // Device information
    adjustEvent.addCallbackParameter(
      "device_model",
      Build.MANUFACTURER + " - " + Build.MODEL
    );
    adjustEvent.addCallbackParameter("os", "Android");
    adjustEvent.addCallbackParameter("os_version", Build.VERSION.RELEASE);

    // Network and storage information
    adjustEvent.addCallbackParameter("network_type", getNetworkType());
    // Both sizes are in bytes for the data partition, converted to decimal strings.
    adjustEvent.addCallbackParameter(
      "free_disk_size",
      String.valueOf(getFreeDiskSize())
    );
    adjustEvent.addCallbackParameter(
      "total_disk_size",
      String.valueOf(getTotalDiskSize())
    );
    adjustEvent.addCallbackParameter("country_code", getCountryCode());
  }

  /**
   * user_id comes from the caller's uid, while uid_rf comes from the locally stored account, so
   * the two can differ.
   */
  private void sendEventToAdjustRole(
    String eventName,
    String name,
    String id,
    String level,
    String roleId,
    String vipLevel,
    String serverId
  ) {
    try {
      String eventToken = getAdjustEventToken(eventName);
      AdjustEvent adjustEvent = new AdjustEvent(eventToken);

      // Basic event information
      adjustEvent.addCallbackParameter("event_name", eventName);
      String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
      adjustEvent.addCallbackParameter("device_id", deviceId);
      // id comes from optString, so it is never null here; a missing uid is sent as an empty
      // string.
      adjustEvent.addCallbackParameter("user_id", String.valueOf(id));

      // User information
      int userId = DatabaseHelper.getInstance().getUserId();
      if (userId > 0) {
        adjustEvent.addCallbackParameter("uid_rf", String.valueOf(userId));
      }

      // Role/Game information
      adjustEvent.addCallbackParameter("role_id", roleId);
      adjustEvent.addCallbackParameter("role_name", name);
      adjustEvent.addCallbackParameter("server_id", serverId);
      adjustEvent.addCallbackParameter("level", level);
      adjustEvent.addCallbackParameter("vip", vipLevel);

      // Add common device parameters
      addCommonDeviceParameters(adjustEvent);

      Adjust.trackEvent(adjustEvent);
      Log.d(
        "AdjustSDK",
        "Sending role event to Adjust: " +
        eventName +
        " with extended parameters"
      );
    } catch (Exception e) {
      Log.e(
        "AdjustSDK",
        "Error sending role event to Adjust: " + e.getMessage()
      );
    }
  }

  /**
   * Revenue is attached with the caller's currency code. For example, 4.99f becomes
   * 4.989999771118164 as a double.
   */
  private void sendEventToAdjustPurchase(
    String eventName,
    String userId,
    String roleId,
    String serverId,
    String level,
    Float value,
    String currency,
    String itemId,
    String itemCategory,
    String orderId
  ) {
    try {
      String eventToken = getAdjustEventToken(eventName);
      AdjustEvent adjustEvent = new AdjustEvent(eventToken);

      // Revenue tracking
      adjustEvent.setRevenue(value.doubleValue(), currency);

      // Basic event information
      adjustEvent.addCallbackParameter("event_name", eventName);
      String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
      adjustEvent.addCallbackParameter("device_id", deviceId);
      // user_id is the caller's argument, while uid_rf below is the stored id.
      adjustEvent.addCallbackParameter("user_id", userId);

      // User information
      int currentUserId = DatabaseHelper.getInstance().getUserId();
      if (currentUserId > 0) {
        adjustEvent.addCallbackParameter(
          "uid_rf",
          String.valueOf(currentUserId)
        );
      }

      // Purchase information
      adjustEvent.addCallbackParameter("role_id", roleId);
      adjustEvent.addCallbackParameter("server_id", serverId);
      adjustEvent.addCallbackParameter("level", level);
      adjustEvent.addCallbackParameter("item_id", itemId);
      adjustEvent.addCallbackParameter("item_category", itemCategory);
      adjustEvent.addCallbackParameter("order_id", orderId);

      // Add common device parameters
      addCommonDeviceParameters(adjustEvent);

      Adjust.trackEvent(adjustEvent);
      Log.d(
        "AdjustSDK",
        "Sending purchase event to Adjust: " +
        eventName +
        ", value: " +
        value +
        " " +
        currency +
        " with extended parameters"
      );
    } catch (Exception e) {
      Log.e(
        "AdjustSDK",
        "Error sending purchase event to Adjust: " + e.getMessage()
      );
    }
  }

  // Helper method to get network type
  private String getNetworkType() {
    // Maps the active network to a label, for example TYPE_MOBILE to "Mobile". Types such as VPN
    // or Bluetooth give "Other". No connection, a missing manager or an exception all give "".
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(
        Context.CONNECTIVITY_SERVICE
      );
      if (connectivityManager != null) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
          switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
              return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
              return "Mobile";
            case ConnectivityManager.TYPE_ETHERNET:
              return "Ethernet";
            default:
              return "Other";
          }
        }
      }
    } catch (Exception e) {
      Log.e("GameSDK", "Error getting network type: " + e.getMessage());
    }
    return "";
  }

  // Helper method to get free disk size
  private long getFreeDiskSize() {
    // Counts the bytes free to this app on the data partition. An error returns 0, which cannot be
    // told apart from a full disk.
    try {
      StatFs stat = new StatFs(
        Environment.getDataDirectory().getPath()
      );
      return stat.getAvailableBytes();
    } catch (Exception e) {
      Log.e("GameSDK", "Error getting free disk size: " + e.getMessage());
      return 0;
    }
  }

  // Helper method to get total disk size
  private long getTotalDiskSize() {
    // Total size of the data partition in bytes, or 0 on any error.
    try {
      StatFs stat = new StatFs(
        Environment.getDataDirectory().getPath()
      );
      return stat.getTotalBytes();
    } catch (Exception e) {
      Log.e("GameSDK", "Error getting total disk size: " + e.getMessage());
      return 0;
    }
  }

  // Helper method to get game version
  private String getGameVersion() {
    // Package info is read for this app's own package. An exception returns "unknown".
    try {
      return appContext
        .getPackageManager()
        .getPackageInfo(appContext.getPackageName(), 0).versionName;
    } catch (Exception e) {
      Log.e("GameSDK", "Error getting game version: " + e.getMessage());
      return "unknown";
    }
  }

  // Method to check if event should only go to Adjust
  private boolean isAdjustOnlyEvent(String eventName) {
    // List of events that should only be sent to Adjust
    return (
      "level_achieved".equals(eventName) ||
      "initiated_checkout".equals(eventName) ||
      "create_role_success".equals(eventName) ||
      "tutorial_completion".equals(eventName) ||
      "complete_registration".equals(eventName) ||
      "purchase".equals(eventName) ||
      "create_role".equals(eventName)
    );
  }

  // Helper method to create device info JSON
  private String getDeviceInfoJson() {
    // Builds the same device values as addCommonDeviceParameters as one JSON string, and returns
    // "{}" if building fails.
    try {
      JSONObject deviceInfo = new JSONObject();
      deviceInfo.put(
        "model",
        Build.MANUFACTURER + " - " + Build.MODEL
      );
      deviceInfo.put("os", "Android");
      deviceInfo.put("version", Build.VERSION.RELEASE);
      deviceInfo.put("network_type", getNetworkType());
      deviceInfo.put("free_disk_size", getFreeDiskSize());
      deviceInfo.put("total_disk_size", getTotalDiskSize());
      deviceInfo.put("country_code", getCountryCode());
      return deviceInfo.toString();
    } catch (Exception e) {
      Log.e("GameSDK", "Error creating device info JSON: " + e.getMessage());
      return "{}";
    }
  }

  /**
   * A configured token wins over the built-in one for the same name, even when the configured
   * value is empty. Names with no entry in either place share the default case. A null name would
   * throw in the switch, but callers pass optString results, which are never null.
   */
  private String getAdjustEventToken(String eventName) {
    // First try to get from configured tokens
    if (adjustEventTokens.containsKey(eventName)) {
      return adjustEventTokens.get(eventName);
    }

    // Fallback to default tokens for standard events
    switch (eventName) {
      case "create_role":
        return "abc127";
      case "complete_registration":
        return "203cwg";
      case "START_CDN":
        return "6q6mlm";
      case "show_login_form":
        return "7v1p2f";
      case "login":
        return "y9rf0q";
      case "level_achieved":
        return "abc126";
      case "join_server":
        return "qjalnj";
      default:
        return "abc999";
    }
  }

  /**
   * level_achieved and create_role are renamed to TikTok's standard event names, and every other
   * name is sent as is, with the role fields as properties.
   */
  private void sendEventToTikTokRole(
    String eventName,
    String name,
    String id,
    String level,
    String roleId,
    String vipLevel,
    String serverId
  ) {
    try {
      Log.d("TikTokSDK", "Sending role event to TikTok: " + eventName);
      // Map custom events to TikTok standard events
      String tiktokEventName = eventName;
      if ("level_achieved".equals(eventName)) {
        tiktokEventName = EventName.ACHIEVE_LEVEL.toString();
      } else if ("create_role".equals(eventName)) {
        tiktokEventName = EventName.CREATE_ROLE.toString();
      }
      TTBaseEvent ttEvent = TTBaseEvent
        .newBuilder(tiktokEventName, "")
        .addProperty("country_type", getCountryCode())
        .addProperty(
          "device_id",
          GAID != null ? GAID : Utilities.getDeviceId(appContext)
        )
        .addProperty("user_id", id)
        .addProperty("role_id", roleId)
        .addProperty("role_name", name)
        .addProperty("server_id", serverId)
        .addProperty("level", level)
        .addProperty("vip", vipLevel)
        .build();

      TikTokBusinessSdk.trackTTEvent(ttEvent);
    } catch (Exception e) {
      Log.e(
        "TikTokSDK",
        "Error sending role event to TikTok: " + e.getMessage(),
        e
      );
    }
  }

  /**
   * TTContentsEventConstants.Currency.valueOf throws for a code with no matching enum constant,
   * and the catch turns that into a log line. The contents entry has quantity 1 and a price equal
   * to the full value.
   */
  private void sendEventToTikTokPurchase(
    String eventName,
    String userId,
    String roleId,
    String serverId,
    String level,
    Float value,
    String currency,
    String itemId,
    String itemCategory,
    String orderId
  ) {
    try {
      JSONObject purchaseData = new JSONObject();
      purchaseData.put("country_type", getCountryCode());
      purchaseData.put(
        "device_id",
        GAID != null ? GAID : Utilities.getDeviceId(appContext)
      );
      purchaseData.put("user_id", userId);
      purchaseData.put("role_id", roleId);
      purchaseData.put("server_id", serverId);
      purchaseData.put("level", level);
      purchaseData.put("value", value);
      purchaseData.put("currency", currency);
      purchaseData.put("item_id", itemId);
      purchaseData.put("item_category", itemCategory);
      purchaseData.put("order_id", orderId);

      TTPurchaseEvent events = TTPurchaseEvent.newBuilder()
        .setDescription(itemId)
        .setCurrency(TTContentsEventConstants.Currency.valueOf(currency))
        .setValue(value.floatValue())
        .setContents(
          TTContentParams
            .newBuilder()
            .setContentId(itemId)
            .setContentCategory(itemCategory)
            .setBrand("foxcoin")
            .setPrice(value.floatValue())
            .setQuantity(1)
            .setContentName("foxcoin")
            .build()
        )
        .setContentType("inapp")
        .build();

      TikTokBusinessSdk.trackTTEvent(events);
    } catch (Exception e) {
      Log.e(
        "TikTokSDK",
        "Error sending purchase event to TikTok: " + e.getMessage()
      );
    }
  }

  /**
   * The prompt appears only when isIxmeRexID() is false. Cancel just closes it.
   */
  private void handleAskLinkAccountWithNextId(UserInfo userInfo) {
    // The prompt is skipped for accounts whose info says they are already linked. The Connect
    // button opens the linking dialog.
    if (!userInfo.isIxmeRexID()) {
      AlertDialog askDialog = new AlertDialog.Builder(
        appContext,
        R.style.MyAlertDialog
      )
        .setTitle(appContext.getString(R.string.APP_ask_link_nextId_title))
        .setMessage(
          appContext.getString(R.string.APP_ask_link_nextId_content)
        )
        .setPositiveButton(
          appContext.getString(R.string.Connect),
          (dialogInterface, i) -> {
            new LinkAccountWithNextIdDialog(appContext).show();
          }
        )
        .setNegativeButton(
          appContext.getString(R.string.CANCEL),
          (dialogInterface, i) -> {}
        )
        .create();
      // Button colors are set when the dialog is shown because getButton returns null until the
      // dialog has been shown.
      askDialog.setOnShowListener(
        dialogInterface -> {
          askDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.RED);
          askDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(Color.BLUE);
        }
      );
      askDialog.show();
    }
  }

  /**
   * Requests user info first and opens the information dialog only on success. The fetched model
   * is not passed to the dialog, and an error shows the API's message as a toast.
   */
  public void showInfo() {
    Activity activity = Utilities.getActivity(appContext);
    activity.runOnUiThread(() -> {
      UserInfoAPI userInfoAPI = new UserInfoAPI(appContext);

      userInfoAPI.setListener(
        new UserInformationResponseListener() {
          @Override
          public void onSuccess(UserInfo model) {
            dialog = new UserInformationDialog(appContext);
            dialog.show();
          }

          @Override
          public void onError(String message) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
          }
        }
      );
      userInfoAPI.Request();
    });
  }

  public void setClipboard(String text) {
    Utilities.setClipboard(appContext, text);
  }

  /**
   * TikTok logout runs for every type. For Google, local data is cleared and the callback fires
   * only after the asynchronous sign-out completes. Facebook clears at once. Any other type clears
   * local data without signing out of Firebase.
   */
  public void logout() {
    LoginType loginType = DatabaseHelper.getInstance().getLoginType();

    // Logout from TikTok
    TikTokBusinessSdk.logout();

    switch (loginType) {
      case GOOGLE:
        mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
          mAuth.signOut();
          DatabaseHelper.getInstance().clearDatabase();
          if (authCallback != null) {
            authCallback.onLogoutSuccess();
          }
        });
        break;
      case FACEBOOK:
        mLoginManager.logOut();
        mAuth.signOut();
        DatabaseHelper.getInstance().clearDatabase();
        if (authCallback != null) {
          authCallback.onLogoutSuccess();
        }
        break;
      default:
        DatabaseHelper.getInstance().clearDatabase();
        if (authCallback != null) {
          authCallback.onLogoutSuccess();
        }
        break;
    }
  }

  // TikTok Business SDK user identification
  public void identifyUserToTikTok(
    String userId,
    String username,
    String phoneNumber,
    String email
  ) {
    // Nulls are replaced with empty strings before calling identify, and any SDK exception is
    // logged, not rethrown.
    if (userId == null) {
      userId = "";
    }
    if (username == null) {
      username = "";
    }
    if (phoneNumber == null) {
      phoneNumber = "";
    }
    if (email == null) {
      email = "";
    }
    try {
      TikTokBusinessSdk.identify(userId, username, phoneNumber, email);
      Log.d(
        "TikTokSDK",
        "Identified user to TikTok: " + username + " (ID: " + userId + ")"
      );
    } catch (Exception e) {
      Log.e("TikTokSDK", "Error identifying user to TikTok: " + e.getMessage());
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results reach the login dialog only while it is the current dialog. An open info dialog
    // causes sign-in results to be dropped here.
    if (dialog != null && dialog instanceof LoginDialog) {
      ((LoginDialog) dialog).onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onResume() {
    // A null billing service means init never ran, so Adjust.onResume is skipped as well.
    if (billingInApp == null) {
      return;
    }
    billingInApp.onResume();
    Adjust.onResume();
  }

  /**
   * Forwards destruction to billing and pauses Adjust. Like onResume, it does nothing before init.
   */
  public void onDestroy() {
    if (billingInApp == null) {
      return;
    }

    billingInApp.onDestroy();
    Adjust.onPause();
  }

  public void payment(
    String sku,
    String planId,
    String price,
    String transactionUUID
  ) {
    // Delegates straight to the billing service, which is null before init.
    billingInApp.payment(sku, planId, price, transactionUUID);
  }

  // Get string remote config values
  public String getRemoteConfigString(String key) {
    // The key is used as given, without the package prefix that the SDK's own keys carry. Before
    // init this returns "", and Firebase also returns "" for an unknown key.
    if (mFirebaseRemoteConfig != null) {
      return mFirebaseRemoteConfig.getString(key);
    }
    return "";
  }

  // Get boolean remote config values
  public boolean getRemoteConfigBoolean(String key) {
    // Returns false before init or for a key that has no value.
    if (mFirebaseRemoteConfig != null) {
      return mFirebaseRemoteConfig.getBoolean(key);
    }
    return false;
  }

  // Get long remote config values
  public long getRemoteConfigLong(String key) {
    // Returns 0 before init or for a key that has no value.
    if (mFirebaseRemoteConfig != null) {
      return mFirebaseRemoteConfig.getLong(key);
    }
    return 0L;
  }

  // Fetch and activate remote config, then reload event tokens
  public void forceRefreshRemoteConfig() {
    // fetch(3600) skips the network when cached values are younger than an hour. After activation
    // only the Adjust event tokens are reloaded; TikTok and Adjust are not re-initialized, so a
    // changed app token or environment is not applied here.
    if (mFirebaseRemoteConfig != null) {
      mFirebaseRemoteConfig
        .fetch(3600)
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            // The reload runs whether or not activation succeeded, reading whatever values are
            // active afterwards.
            mFirebaseRemoteConfig.activate().addOnCompleteListener(activated -> {
              Log.d("RemoteConfig", "Force refresh completed successfully");
              // Reload event tokens, now that the fetched values are active
              loadAdjustEventTokensFromRemoteConfig();
            });
          } else {
            Log.e("RemoteConfig", "Force refresh failed");
          }
        });
    }
  }

  /**
   * Both user_id and uid_rf come from the stored user id; the userId argument appears only in the
   * log line. user_type is String.valueOf of the login type.
   */
  private void sendEventToAdjustReg(
    String eventName,
    int userId,
    LoginType loginType
  ) {
    try {
      String eventToken = getAdjustEventToken(eventName);
      AdjustEvent adjustEvent = new AdjustEvent(eventToken);
      int id = DatabaseHelper.getInstance().getUserId();
      int uid_rf = DatabaseHelper.getInstance().getUserId();
      if (uid_rf > 0) {
        adjustEvent.addCallbackParameter("uid_rf", String.valueOf(uid_rf));
      }

      // Basic event information
      adjustEvent.addCallbackParameter("event_name", eventName);
      String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
      adjustEvent.addCallbackParameter("device_id", deviceId);

      // User and event specific information
      adjustEvent.addCallbackParameter("user_id", String.valueOf(id));
      adjustEvent.addCallbackParameter("user_type", String.valueOf(loginType));

      // Add common device parameters
      addCommonDeviceParameters(adjustEvent);

      Adjust.trackEvent(adjustEvent);
      Log.d(
        "AdjustSDK",
        "Sending event to Adjust: " +
        eventName +
        ", user_id: " +
        userId +
        ", user_type: " +
        loginType +
        " with extended parameters"
      );
    } catch (Exception e) {
      Log.e("AdjustSDK", "Error sending event to Adjust: " + e.getMessage());
    }
  }
}
