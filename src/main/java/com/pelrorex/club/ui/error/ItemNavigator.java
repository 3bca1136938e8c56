/*
 * Opens the screen that matches a feed item's type string. News and activity items go to the web
 * news page, and galleries to the gallery. A video first goes through VideoPlayHelper and falls
 * back to the in-app player when that returns false. Unknown or null types do nothing.
 */
package com.pelrorex.club.ui.error;

import android.content.Context;
import android.text.TextUtils;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.ui.activity.GalleryActivity;
import com.pelrorex.club.ui.activity.PlayActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.bean.VideoItem;

public final class ItemNavigator {
	public static void navigate(Context context, BaseItem item) {
		final String type = item.getType();
		
		if (TextUtils.equals(type, "news")) {
			// The type string must match the item's runtime class. For example, a "news" item that
			// is not a NewsItem throws ClassCastException here.
			WebNewsActivity.start(context, (NewsItem)item);
		} else if (TextUtils.equals(type, "video")) {
            VideoItem videoItem = (VideoItem)item;
            if (!VideoPlayHelper.tryPlayVideo(context, videoItem)) {
            	PlayActivity.start(context, videoItem);            	
            }
		} else if (TextUtils.equals(type, "activity")) {
			WebNewsActivity.start(context, item);
		} else if (TextUtils.equals(type, "gallery")) {
			GalleryActivity.start(context, (GalleryItem)item);
		}
	}
}
