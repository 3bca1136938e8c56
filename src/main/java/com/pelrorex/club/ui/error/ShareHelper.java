/*
 * Keeps two kinds of static state. One is an in-memory set of liked topic ids, merged once with
 * the ids stored in TopicDetailStore. The other is the set of fields for the post currently being
 * shared. share() fills those fields from a GraphicPost and opens a ShareDialog, and the dialog
 * passes them to ShareManager together with the chosen platform.
 */
package com.pelrorex.club.ui.error;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.cache.TopicDetailStore;
import com.pelrorex.club.ui.share.ShareDialog;
import com.pelrorex.club.ui.share.ShareManager;

import java.util.HashSet;
import java.util.Set;

public final class ShareHelper {
	private static Set<Long> likedIds;
	private static boolean likedIdsLoaded;

	//判断某个帖子之前有没有点赞过，这个存在本地
	public static synchronized boolean isLiked(Context context, long topicId) {
		// The first call loads the stored ids and merges in any ids marked earlier by markLiked.
		// Later calls use memory only. Example: markLiked(7) followed by isLiked(ctx, 7) loads the
		// stored set {3}, merges it to {3, 7}, and returns true.
		if (!likedIdsLoaded) {
			Set<Long> stored = TopicDetailStore.getInstance(context).loadTopicIds("unknown");
			if (likedIds != null) {
				stored.addAll(likedIds);
			}
			likedIds = stored;
			likedIdsLoaded = true;
		}
		
		return likedIds.contains(topicId);
	}

	/**
	 * Only changes memory, and nothing in this class writes the id back to the store. It locks the
	 * same class monitor as isLiked, so the two never interleave.
	 */
	public static synchronized void markLiked(long topicId) {
		if (likedIds == null) {
			likedIds = new HashSet<Long>();
		}
		if (!likedIds.contains(topicId)) {
			likedIds.add(topicId);
		}
	}
	
	/**
	 * These are static, and the share listener reads them when the user taps. A later share() call
	 * therefore replaces the values a dialog from an earlier call would use.
	 */
	private static String shareUrl;
	private static String shareContent;
	private static String shareImage;
	private static String clubName;
	
	public static void share(final Activity activity, final GraphicPost item) {
		clubName = activity.getString(R.string.club_name);
		shareContent = item.getContent();
		// Posts without an image fall back to a fixed logo image.
		shareImage = TextUtils.isEmpty(item.getImage()) ? "http://static.share-icons.example/stock/icons/logo.png" : item.getImage();
		try {
			// If formatting throws, the exception is only printed and shareUrl keeps the value
			// from the previous share.
			shareUrl = String.format("http://share.example/post/detail/%d", item.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ShareDialog shareDialog = new ShareDialog(activity, new ShareDialog.ShareListener() {

			@Override
			public void onShare(String platform) {
				if(QZone.NAME.equals(platform) || QQ.NAME.equals(platform)){
					ShareManager.share(activity, clubName, shareContent, shareUrl, shareImage, platform, "");
				}else{
					ShareManager.share(activity, clubName, shareContent, shareUrl, shareImage, platform, "");
				}
			}
		});
		shareDialog.show();
	}
}
