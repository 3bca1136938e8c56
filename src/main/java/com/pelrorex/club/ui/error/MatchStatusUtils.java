/*
 * Decides whether a match counts as live. It is live when its status is "ongoing", or when it is
 * "notstarted" and the current time has reached its start time. A null item is never live.
 */
package com.pelrorex.club.ui.error;

import android.text.TextUtils;

import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.utils.TimeUtils;

public final class MatchStatusUtils {
	public static boolean isMatchLive(MatchTeam item) {
		if (item != null) {
			if (TextUtils.equals(item.getStatus(), "ongoing")) {
				return true;
			}
			
			if (TextUtils.equals(item.getStatus(), "notstarted")) {
				long now = TimeUtils.now();
				long startTime = item.getStartTm();
				// TimeUtils.now() and getStartTm are compared directly, so both must use the same
				// time unit.
				if (now >= startTime) {
					return true;
				}
			}
		} 
		
		return false;
	}
}
