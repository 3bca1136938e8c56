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
import com.pelrorex.club.ui.topic.TopicCommentsFragment;

/**
 * 评论二级帖子
 */

public class TopicCommentsActivity extends BaseActivity {

    /**
     * Opens a post's comment list sliding in from the bottom. showKeyboard is passed on to the
     * fragment.
     */
    public static void start(Activity activity, long postId, boolean showKeyboard) {
        Intent intent = new Intent(activity, TopicCommentsActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("showKeyboard", showKeyboard);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // 0 is the fallback when no postId was supplied.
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
        // The tag lets the fragment restored after recreation be reused, so a second copy is not
        // added to the container.
        Fragment fragment = fm.findFragmentByTag("TopicCommentsActivity");
        if (null == fragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            Bundle args = new Bundle();
            args.putLong("postId", postId);
            args.putBoolean("showKeyboard", showKeyboard);
            transaction.add(R.id.layout_container, TopicCommentsFragment.newInstance(args), "TopicCommentsActivity").commit();
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.push_bottom_out);
    }

}
