/*
 * Base activity that adds swipe-to-close behaviour by handing the work to a
 * SwipeBackActivityHelper, which is created in onCreate and released in onDestroy. onCreate must
 * run before onPostCreate, getSwipeBackLayout or the gesture setters, because they use the helper
 * without checking it.
 */
package com.pelrorex.club.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelrorex.club.common.view.swipeback.SwipeBackActivityBase;
import com.pelrorex.club.common.view.swipeback.SwipeBackActivityHelper;
import com.pelrorex.club.common.view.swipeback.SwipeBackLayout;
import com.pelrorex.club.common.view.swipeback.SwipeBackUtils;

public class AllActivity extends AppCompatActivity implements SwipeBackActivityBase {

    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onActivityCreate runs, and before onPostCreate calls into
        // it.
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }


    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // If the activity's own hierarchy has no view with this id, the lookup falls back to the
        // helper. The null check covers lookups made before onCreate assigns the helper.
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        swipeBackHelper.release();
    }


    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }


    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动关闭当前Activity
     */
    @Override
    public void scrollToFinishActivity() {
        // The window is switched to translucent first, and only then does the layout scroll this
        // activity away.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
