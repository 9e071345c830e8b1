// Stand-in for the Play in-app billing helper's result.
package com.ralrilin.dtmm;

public class IabResult {

	private final boolean success;

	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
