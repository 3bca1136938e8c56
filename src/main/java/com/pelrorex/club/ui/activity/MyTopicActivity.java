/*
 * Hosts the current user's post list by placing a MyPostListFragment into the rl_topic_view
 * container, over a background image loaded from the assets. It also looks up the title bar.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.fragment.MyPostListFragment;
import com.pelrorex.club.ui.view.CommonTitleBar;

public class MyTopicActivity extends BaseActivity {


    private CommonTitleBar titleBar;

    /**
     * The context is used as given, with no null check.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, MyTopicActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        titleBar = (CommonTitleBar) findViewById(R.id.editTitle);
        ImageView imageView = (ImageView) findViewById(R.id.common_bg);
        ImageLoaderManager.getInstance().displayImage(MediaUtils.toAssetUri("common_bg.png"), imageView);

        // A new fragment instance is built on every onCreate, but the transaction adds it only
        // when there is no saved state.
        MyPostListFragment listFragment = MyPostListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            transaction.add(R.id.rl_topic_view, listFragment);
        }
        // The fragment is added only on the first onCreate. If the activity is recreated, the
        // restored fragment is kept.
        transaction.commit();
    }
}
