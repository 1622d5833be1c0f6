/*
 * Stand-in for the Tencent QQ SDK's QQToken (the vendor SDK is not available here).
 * Passed from QQAuth to QQShare and UserInfo; it carries nothing.
 */
package com.tencent.connect.auth;

public class QQToken {
}
