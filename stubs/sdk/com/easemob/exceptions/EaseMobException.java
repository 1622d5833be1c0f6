/*
 * Stand-in for the Easemob chat SDK's EaseMobException (the vendor SDK is not available here).
 * A checked exception for a failed account creation or a missing message attribute.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
