/*
 * Hosts one comment-list fragment on a screen that slides up from the bottom when opened and
 * slides down when finished. The launch extras decide which fragment: when a type extra is
 * present, CommentsReplyFragment is built with the referenced item's fields; otherwise
 * TopicCommentsFragment gets only the post id and the keyboard flag.
 */
package com.pelrorex.club.ui.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.BaseActivity;
import com.pelrorex.club.ui.fragment.CommentsReplyFragment;
import com.pelrorex.club.ui.topic.TopicCommentsFragment;

/**
 * 评论二级帖子
 */

public class TopicCommentsActivity extends BaseActivity {

    /**
     * Sets no type extra, so onCreate chooses TopicCommentsFragment.
     */
    public static void start(Activity activity, long postId, boolean showKeyboard) {
        Intent intent = new Intent(activity, TopicCommentsActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("showKeyboard", showKeyboard);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Opens the replies of one comment (type "comment"; id is the comment's) of an item whose
     * comment list is shown elsewhere: refTitle is the item's title, latestCount the count of all
     * its comments. refType is the item's type.
     */
    public static void start(Activity activity, long id, boolean showKeyboard, String refType, String refTitle,
                             int latestCount, String type) {
        Intent intent = new Intent(activity, TopicCommentsActivity.class);
        intent.putExtra("postId", id);
        intent.putExtra("showKeyboard", showKeyboard);
        intent.putExtra("refType", refType);
        intent.putExtra("refTitle", refTitle);
        intent.putExtra("allCommentCount", latestCount);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // postId falls back to 0 when the extra is missing.
        final long postId = getIntent().getLongExtra("postId", 0L);
        final boolean showKeyboard = getIntent().getBooleanExtra("showKeyboard", false);
        //友盟统计
        BaofengStatistics.onUmengEvent(this, "detail_post");

        AppUtil.fitStatusBar(findViewById(R.id.layout_container));
        ImageView bgView = (ImageView) findViewById(R.id.common_bg);
        ImageLoaderManager.getInstance().displayImage(MediaUtils.toAssetUri("common_bg.png"), bgView);

        View slideBottom = findViewById(R.id.close_btn);
        slideBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // A fragment is added only when none is found under this tag, so a recreated activity
        // keeps the one the fragment manager restored instead of adding a second.
        Fragment fragment = fm.findFragmentByTag("TopicCommentsActivity");
        if (null == fragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle args = new Bundle();
            args.putLong("postId", postId);
            args.putBoolean("showKeyboard", showKeyboard);
            String type = getIntent().getStringExtra("type");
            // The shorter start method sets no type extra, so a null type selects the post's
            // comment list.
            if (type != null) {
                // A comment's replies: the arguments CommentsReplyFragment reads.
                args.putString("type", type);
                args.putString("refType", getIntent().getStringExtra("refType"));
                args.putString("refTitle", getIntent().getStringExtra("refTitle"));
                args.putInt("allCommentCount", getIntent().getIntExtra("allCommentCount", 0));
                args.putBoolean("needNewActivity", false);
            }
            // Both fragments use the same tag, which is the one looked up above.
            transaction.add(R.id.layout_container, type != null ? CommentsReplyFragment.newInstance(args)
                    : TopicCommentsFragment.newInstance(args), "TopicCommentsActivity").commit();
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.push_bottom_out);
    }

}
