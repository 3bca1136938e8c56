/*
 * Decides whether a video can be handled without the in-app player. A return of true means it was
 * handled, either by an external viewer or by a failure toast. A return of false tells the caller
 * to open its own player.
 */
package com.pelrorex.club.ui.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.VideoItem;

public final class VideoPlayHelper {
	public static boolean tryPlayVideo(Context context, VideoItem videoItem) {
        // The result is -1 for a null item or one with neither playCode2 nor a url. It is 2 when
        // only a url exists, and 1 whenever playCode2 is set, whether or not a url exists.
        // Example: an empty playCode2 with a url gives 2, which opens the system viewer.
        int type = videoItem == null ? -1 :
                (TextUtils.isEmpty(videoItem.getPlayCode2()) && TextUtils.isEmpty(videoItem.getPlayUrl()) ? -1 :
                        (TextUtils.isEmpty(videoItem.getPlayCode2()) ? 2 : 1));
        if (type == -1) {
            Toast.makeText(context, R.string.video_play_failed, Toast.LENGTH_LONG).show();
            return true;
        } else if (type == 2) {
            try {
                Uri uri = Uri.parse(videoItem.getPlayUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A start failure, such as no app able to handle the uri, is only printed. It
                // still counts as handled, so the caller will not open its player.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        
        // Reached only when playCode2 is set.
        return false;
	}
}
