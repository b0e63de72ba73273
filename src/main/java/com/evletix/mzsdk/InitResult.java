/*
 * Holds one success flag, fixed at construction, with no getter.
 */
package com.evletix.mzsdk;

public class InitResult {
	private final boolean isSuccess;

	public InitResult(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
