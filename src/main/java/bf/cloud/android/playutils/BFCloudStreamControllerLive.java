/*
 * Sends the live variants of the process and experience statistics. Each report is guarded by its
 * own flag and needs mUploadStatInfoFlag plus both stat and video info. The flag is set before
 * sending, so a failed send is not retried. Exceptions from the reporter are swallowed, and
 * errcode is reset to 0 after each send.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.stat.StatReporter;

public class BFCloudStreamControllerLive extends BFCloudStreamController {
	public BFCloudStreamControllerLive(Context context) {
		super(context);
	}

	@Override
	protected void reportPlayProcessStatInfo() {
		if (mStatInfo == null || mBFYVideoInfo == null
				|| mStatInfo.reportFlagProcess || !mUploadStatInfoFlag) {
			return;
		}

		mStatInfo.reportFlagProcess = true;
		prepareBaseStatInfo(mStatInfo);
		try {
			StatReporter.getInstance(mContext).report(
					mStatInfo.makeLiveProUrl());
		} catch (Exception e) {
		}
		// 放在统计发送之后
		mStatInfo.errcode = 0;
	}

	@Override
	protected void reportPlayExperienceStatInfo() {
		if (mStatInfo == null || mBFYVideoInfo == null
				|| mStatInfo.reportFlagXfeel || !mUploadStatInfoFlag) {
			return;
		}

		mStatInfo.reportFlagXfeel = true;

		prepareBaseStatInfo(mStatInfo);
		try {
			StatReporter.getInstance(mContext).report(
					mStatInfo.makeLiveExpUrl());
		} catch (Exception e) {
		}
		// 放在统计发送之后
		mStatInfo.errcode = 0;
	}

	public void setDelayTimeRange_S(long minTime_s, long maxTime_s) {
		mLiveDelayTimeForMin = minTime_s;
		mLiveDelayTimeForMax = maxTime_s;
	}
}
