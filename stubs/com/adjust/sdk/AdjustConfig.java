// Stand-in for the Adjust SDK: start-up settings; not the real library.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken, environment;
    LogLevel logLevel = LogLevel.INFO;
    String fbAppId;

    /**
     * Stores values unchecked; the Adjust SDK validates token and environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
    public void setFbAppId(String fbAppId) { this.fbAppId = fbAppId; }
}
