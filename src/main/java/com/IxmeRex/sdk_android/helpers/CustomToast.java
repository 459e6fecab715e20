package com.IxmeRex.sdk_android.helpers;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    /**
     * A toast shown for about the given number of seconds: up to 2 is a short toast, more a long
     * one.
     */
    public static Toast makeText(Context context, String text, int seconds) {
        return Toast.makeText(context, text, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
