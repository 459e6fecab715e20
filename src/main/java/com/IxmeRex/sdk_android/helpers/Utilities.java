/*
 * Gathers static helpers used across the SDK. It reads the current Firebase ID token and caches it
 * in DatabaseHelper. It also formats and parses dates, walks a Context to its Activity, and reads
 * device details. It checks input against regex and email patterns, applies the app language, and
 * wires a password show/hide toggle onto an EditText's right-hand drawable.
 */
package com.IxmeRex.sdk_android.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.helpers.secure.OSCrypt;
import com.IxmeRex.sdk_android.models.enums.Language;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Utilities {
    public static final String EMPTY_STRING = "";

    public static String getFirebaseToken() {
        FirebaseUser firebaseUser = GameSDK.getInstance().mAuth.getCurrentUser();
        Task<GetTokenResult> task;
        if (firebaseUser == null) {
            return null;
        } else {
            // getIdToken(false) may reuse the token the Firebase client already holds instead of
            // forcing a refresh.
            task = firebaseUser.getIdToken(false);
        }

        try {
            // getResult() does not wait. It throws IllegalStateException if the task has not
            // finished and RuntimeExecutionException if the task failed. So a token is returned
            // only when it is already available.
            String fbToken = task.getResult().getToken();
            // Requires DatabaseHelper to have been built with getInstance(Context). Otherwise this
            // throws IllegalArgumentException, which the catch below does not cover.
            DatabaseHelper.getInstance().setAccessToken(fbToken);
            return fbToken;
        } catch (IllegalStateException | RuntimeExecutionException e) {
            Log.e("BaseAPI", "getFirebaseToken" + e.getMessage()); // Ignore this error
            return null;
        }
    }

    public static String getFormatDate(Date date) {
        // Uses the device's default time zone, unlike the ISO helpers below, which fix UTC.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        long milliseconds = date.getTime();
        return format.format(milliseconds);
    }

    public static String getIsoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Date getDateFromIsoDateString(String isoDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, the current time is returned instead of null.
        Date date = new Date();
        try {
            date = format.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    public static void dialogDismiss(final Dialog dialog) {
        Timer timer = new Timer();
        // Dismisses the dialog 10 ms later on the Timer's own background thread. The timer is then
        // cancelled so that thread can end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 10);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Below Android Q the ANDROID_ID key is read through Settings.System, and from Q on
        // through Settings.Secure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String generatorPassword(String userName, String inputString) {
        String hashedString = OSCrypt.MD5(userName + inputString);

        // Keeps the first eight characters of the hash of userName followed by inputString.
        // requireNonNull throws if MD5 returns null.
        return Objects.requireNonNull(hashedString).substring(0, 8);
    }

    /**
     * Returns true when the text does NOT fully match the regex, and also when the text is null.
     * For example, with regex "[0-9]+", "123" gives false and "ab" gives true.
     */
    public static boolean isValidatedWithRegex(String text, String regex) {
        if (text == null) {
            return true;
        }
        return !Pattern.compile(regex).matcher(text).matches();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void setLocal(Context context, Language language) {
        Locale locale = new Locale(language.toString());
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        // Sets the default locale list for the whole process, then pushes the same locale into
        // this Context's resources configuration.
        LocaleList list = new LocaleList(locale);
        LocaleList.setDefault(list);
        conf.setLocales(list);

        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static Language getLanguageCode() {
        String deviceLang = Locale.getDefault().getLanguage();

        // Only Vietnamese and Thai are recognised, and every other device language maps to
        // English.
        switch (deviceLang) {
            case "vi":
                return Language.VIETNAMESE;
            case "th":
                return Language.THAI;
            default:
                return Language.ENGLISH;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public static void addToggleVisibility(EditText editText) {
        // A one-element array lets the touch lambda change the shown/hidden state it captures. The
        // state starts as hidden, so the first tap reveals the text.
        final boolean[] passwordShown = {false};
        editText.setOnTouchListener((v, event) -> {
            // These are indexes into getCompoundDrawables(), which returns the left, top, right
            // and bottom drawables in that order.
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    Rect bounds = editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds();
                    int rightDrawableWidth = bounds.width();
                    // Tap on the right drawable toggles password visibility
                    if (event.getX() >= editText.getWidth() - rightDrawableWidth - editText.getPaddingEnd()) {
                        // Changing the input type can move the cursor, so the selection is saved
                        // here and restored below, limited to the text length.
                        int selection = editText.getSelectionStart();

                        if (passwordShown[0]) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            editText.setCompoundDrawablesWithIntrinsicBounds(
                                    editText.getCompoundDrawables()[DRAWABLE_LEFT], null,
                                    ContextCompat.getDrawable(editText.getContext(), R.drawable.ic_eye_off), null);
                            passwordShown[0] = false;
                        } else {
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            editText.setCompoundDrawablesWithIntrinsicBounds(
                                    editText.getCompoundDrawables()[DRAWABLE_LEFT], null,
                                    ContextCompat.getDrawable(editText.getContext(), R.drawable.ic_eye_on), null);
                            passwordShown[0] = true;
                        }
                        editText.setTypeface(editText.getTypeface());
                        editText.setSelection(Math.min(selection, editText.getText().length()));
                        v.performClick();
                        // The touch is consumed only when it lands on the icon. Other touches
                        // return false and get normal EditText handling.
                        return true;
                    }
                }
            }
            return false;
        });

    }
}
