/*
 * Stand-in for the SMS verification SDK's SMSSDK (no SMS is sent here).
 * getVerificationCode issues a 4-digit code for the number (System property "fenrara.sms.code"
 * when set, random otherwise) and only logs it; submitVerificationCode compares the code. Both
 * tell the registered handlers the result at once.
 */
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static List<EventHandler> handlers = new ArrayList<>();
	private static Map<String, String> codes = new HashMap<>();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = System.getProperty("fenrara.sms.code", String.format("%04d", new Random().nextInt(10000)));
		codes.put(phone, code);
		String text = "SMS verification code for +" + country + " " + phone + ": " + code;
		Log.i("SMSSDK", text);
		System.out.println(text);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code.equals(codes.get(phone))) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler h : new ArrayList<>(handlers)) {
			h.afterEvent(event, result, data);
		}
	}
}
