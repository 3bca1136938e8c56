/*
 * Turns a failed request's NetError into feedback for the user. Code 10001 shows the server's own
 * message. Code 10005 shows a relogin prompt, logs out and opens the login screen. Any other code
 * shows a generic load-failure toast. A null context or null error is ignored.
 */
package com.pelrorex.club.ui.error;

import android.content.Context;

import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;

public final class NetErrorHandler {
	public static void handleError(Context context, NetError error) {
		if (context == null || error == null) {
			return;
		}
		
		switch (error.getErrorCode()) {
		case 10001:
			ToastUtils.show(context, error.getErrorMessage());
			break;
		case 10005:
			ToastUtils.show(context, R.string.token_timeout_relogin_please);
			LoginHelper.logout(context);
			LoginActivity.start(context);
			break;
		default:
			ToastUtils.show(context, R.string.load_fail);
		}
	}
}
