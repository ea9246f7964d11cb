/*
 * Stand-in for Tencent XG push (the push channel of a server, which no registry serves): written
 * from the app's calls. The result of a registration.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;

	public XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
