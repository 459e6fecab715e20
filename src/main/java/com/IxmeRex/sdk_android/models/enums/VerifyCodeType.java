/*
 * The two purposes a mailed verification code can serve: linking or resetting.
 */
package com.IxmeRex.sdk_android.models.enums;

public enum VerifyCodeType {
    LINK_EMAIL,
    FORGOT_PASSWORD
}
