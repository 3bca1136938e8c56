/*
 * Sends the VOD variants of the process and experience statistics, each at most once per flag.
 * Reports need mUploadStatInfoFlag and both stat and video info, and reporter exceptions are
 * swallowed. errcode is reset after each send. setPlayPosition forwards the position to mStream
 * and is ignored while mStream is null.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.stat.StatReporter;

public class BFCloudStreamControllerVod extends BFCloudStreamController {

	public BFCloudStreamControllerVod(Context context) {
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
					mStatInfo.makeVodProUrl());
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
					mStatInfo.makeVodExpUrl());
		} catch (Exception e) {
		}

		// 放在统计发送之后
		mStatInfo.errcode = 0;
	}

	@Override
	public void setPlayPosition(int position) {
		if (mStream != null) {
			mStream.setCurPlayTime(position);
		}
	}
}
