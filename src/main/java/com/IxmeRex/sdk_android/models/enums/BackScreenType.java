package com.IxmeRex.sdk_android.models.enums;

/**
 * The screen that VerifyCodeDialog goes back to, which also picks its flow.
 */
public enum BackScreenType {
    LINK_TO_EMAIL_DIALOG,
    FORGOT_PASSWORD_DIALOG
}
