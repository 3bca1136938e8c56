/*
 * Finds every view of a comment row once, in the constructor, so the list can take them from the
 * row's tag instead of searching the row again. All fields are public and are set by whoever binds
 * the row.
 */
package com.pelrorex.club.ui.holder.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * A comment row (item_match_post_item): author, time, text, picture, pinned mark, like, the
 * comment and reply buttons, and the first replies with a "more" link.
 */
public class TopicCommentHolder extends BaseCommentHolder {

    public ImageView image;
    public View imageLayout;
    public ImageView avatar;
    public ImageView likeIcon;
    public TextView likeCount;
    /**
     * likeAnim, topIcon, the divider and the two button fields are kept as plain Views, so only
     * View calls such as visibility and click listeners can be made on them without a cast.
     */
    public View likeAnim;
    public View topIcon;
    public View subCommentDivider;
    public LinearLayout subCommentList;
    public TextView moreComments;
    public TextView content;
    public TextView nickname;
    public TextView time;
    public View commentButton;
    public View replyButton;

    public TopicCommentHolder(View itemView) {
        super(itemView);
        // Every lookup returns null when the row layout lacks that id. A cast fails at once with
        // ClassCastException if an id points to another view type.
        image = (ImageView) itemView.findViewById(R.id.iv_comment_image);
        imageLayout = itemView.findViewById(R.id.layout_comment_image);
        avatar = (ImageView) itemView.findViewById(R.id.iv_comment_avatar);
        likeIcon = (ImageView) itemView.findViewById(R.id.iv_comment_like);
        likeCount = (TextView) itemView.findViewById(R.id.tv_comment_like_count);
        likeAnim = itemView.findViewById(R.id.tv_comment_like_anim);
        topIcon = itemView.findViewById(R.id.tv_comment_top);
        subCommentDivider = itemView.findViewById(R.id.view_sub_comment_divider);
        subCommentList = (LinearLayout) itemView.findViewById(R.id.ll_sub_comment);
        moreComments = (TextView) itemView.findViewById(R.id.tv_more_comments);
        content = (TextView) itemView.findViewById(R.id.tv_comment_content);
        nickname = (TextView) itemView.findViewById(R.id.tv_comment_nickname);
        time = (TextView) itemView.findViewById(R.id.tv_comment_time);
        commentButton = itemView.findViewById(R.id.tv_comment_comment);
        replyButton = itemView.findViewById(R.id.tv_comment_reply);
    }
}
