/*
 * Stand-in for the Tencent QQ SDK's UiError (the vendor SDK is not available here).
 * Only a parameter type: the stand-in never reports an error.
 */
package com.tencent.tauth;

public class UiError {
}
