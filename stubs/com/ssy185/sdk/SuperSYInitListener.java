// Stand-in for the channel SDK's listener. Codes: init 1 ok, 2 failed; login 4 ok, 5 failed; pay 10 paid.
package com.ssy185.sdk;

public interface SuperSYInitListener {
	void onInitResult(int code, String msg);

	void onLoginResult(int code, String userID, String token);

	void onLogout();

	void onSwitchAccount(String userID, String token);

	void onPayResult(int code, String msg);
}
