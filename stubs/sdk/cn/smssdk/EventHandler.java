/*
 * Stand-in for the SMS verification SDK's EventHandler (the vendor SDK is not available here).
 * Told the result of SMSSDK.getVerificationCode and submitVerificationCode.
 */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
