/*
 * Profile tab that shows either the logged-in user's avatar, name and sex icon, or a row of login
 * buttons, and sends taps to other screens. ButterKnife binds the views in onCreateView, and
 * onViewCreated then routes each one's clicks to onClick. onResume rebuilds the whole display from
 * LoginHelper every time, so a login completed in another screen shows up on return. Several
 * entries send a logged-out user to LoginActivity instead of their target screen.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MyCollectionActivity;
import com.pelrorex.club.ui.activity.MyMessageActivity;
import com.pelrorex.club.ui.activity.MyTopicActivity;
import com.pelrorex.club.ui.activity.SettingActivity;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.ModifyDataActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;

public class TabMeFragment extends BaseFragment {

    /**
     * Read once from the "unreadMsgNo" argument; the badge shows only when this is above zero and
     * the user is logged in.
     */
    private int unreadMsgCount;
    /**
     * Read from the "param2" argument.
     */
    private String extraParam;

    @BindView(R.id.rl_collect)
    RelativeLayout rlCollect;

    @BindView(R.id.tv_my_notification_count)
    ImageView tvMyNotificationCount;

    @BindView(R.id.rl_my_notification)
    RelativeLayout rlMyMsg;

    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;

    @BindView(R.id.rl_my_topics)
    RelativeLayout rlMyTopics;

    @BindView(R.id.cv_user_head)
    ImageView cvUserHead;

    @BindView(R.id.feedback_entrance)
    LinearLayout feedback_entrance;

    @BindView(R.id.iv_user_sex)
    ImageView ivUserSex;

    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.login_user_layout)
    RelativeLayout loginUserLayout;

    @BindView(R.id.unlogin_user_layout)
    RelativeLayout unloginUserLayout;

    @BindView(R.id.iv_phone_login)
    ImageView ivPhoneLogin;

    @BindView(R.id.iv_sina_login)
    ImageView ivSinaLogin;

    @BindView(R.id.iv_wechat_login)
    ImageView ivWeChatLogin;

    @BindView(R.id.iv_qq_login)
    ImageView ivQQLogin;

    private RelativeLayout titleLayout;


    public static TabMeFragment newInstance() {
        return new TabMeFragment();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Arguments are read only here, so later changes to the arguments bundle are not picked
        // up.
        if (getArguments() != null) {
            unreadMsgCount = getArguments().getInt("unreadMsgNo");
            extraParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_me, container, false);
        // Fills the @BindView fields; it must run before onViewCreated, which calls
        // setOnClickListener on them.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Not bound through ButterKnife: it is looked up directly and only stored.
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);

        rlCollect.setOnClickListener(this);
        rlMyTopics.setOnClickListener(this);
        rlMyMsg.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        cvUserHead.setOnClickListener(this);
        feedback_entrance.setOnClickListener(this);
        ivPhoneLogin.setOnClickListener(this);
        ivQQLogin.setOnClickListener(this);
        ivSinaLogin.setOnClickListener(this);
        ivWeChatLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge is re-evaluated on each resume, so it hides after logout even when
        // unreadMsgCount is above zero.
        if (unreadMsgCount > 0 && LoginHelper.isLoggedIn(getActivity())) {
            tvMyNotificationCount.setVisibility(View.VISIBLE);
        } else {
            tvMyNotificationCount.setVisibility(View.GONE);
        }

        String action = extraParam;
        if (!TextUtils.isEmpty(action)) {
            extraParam = action;
        }

        // Exactly one of the two layouts is visible, depending on the login state at this resume.
        if (LoginHelper.isLoggedIn(getActivity())) {
            loginUserLayout.setVisibility(View.VISIBLE);
            unloginUserLayout.setVisibility(View.GONE);

            // The avatar URL comes from the stored "user_avatar" value and falls back to the
            // default drawable. The image is requested at 54dp square, converted to pixels for
            // this screen.
            ImageLoaderManager.getInstance().displayImage(LoginHelper.getValue(getActivity(), "user_avatar"),
                    R.drawable.avata_default,
                    cvUserHead,
                    getActivity().getResources().getColor(R.color.ffffff),
                    AppUtil.dip2px(getActivity(), 54.0F), AppUtil.dip2px(getActivity(), 54.0F));
            tvUserName.setText(LoginHelper.getValue(getActivity(), "user_name"));
            // Only "male" and "female" get an icon; any other stored value, including none, clears
            // the image with resource 0.
            String userSex = LoginHelper.getValue(getContext(), "user_sex");
            if(TextUtils.equals("male", userSex)) {
                ivUserSex.setImageResource(R.drawable.icon_male);
            }else if(TextUtils.equals("female", userSex)) {
                ivUserSex.setImageResource(R.drawable.icon_female);
            }else {
                ivUserSex.setImageResource(0);
            }
        } else {
            loginUserLayout.setVisibility(View.GONE);
            unloginUserLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The login state is read once per tap and used by every branch below.
        boolean isLogin = LoginHelper.isLoggedIn(getActivity());
        if (v.getId() == R.id.rl_my_topics) {
            if (!isLogin) {
                LoginActivity.start(getContext());
            } else {
                MyTopicActivity.start(getContext());
            }
        } else if (v.getId() == R.id.rl_setting) {
            SettingActivity.start(getContext());
        } else if (v.getId() == R.id.rl_my_notification) {
            if (!isLogin) {
                LoginActivity.start(getContext());
            } else {
                MyMessageActivity.start(getContext());
            }
        } else if (v.getId() == R.id.rl_collect) {
            // Opens without a login check, unlike topics and messages.
            MyCollectionActivity.start(getActivity());
        } else if (v.getId() == R.id.cv_user_head) {
            // Tapping the avatar does something only when the user is logged out.
            if (!isLogin) {
                LoginActivity.start(getContext());
            }
        } else if (v.getId() == R.id.feedback_entrance) {
            if (!isLogin) {
                LoginActivity.start(getContext());
            } else {
                // A logged-in user tapping this entry is sent to ModifyDataActivity.
                ModifyDataActivity.start(getContext());
            }
        } else if (v.getId() == R.id.iv_phone_login) {
            LoginActivity.start(getContext());
        } else if (v.getId() == R.id.iv_qq_login) {
            // The three social buttons pass their ShareSDK platform name so LoginActivity starts
            // with that platform; the phone button opens it without one.
            LoginActivity.startWithPlatform(getContext(), QQ.NAME);
        } else if (v.getId() == R.id.iv_sina_login) {
            LoginActivity.startWithPlatform(getContext(), SinaWeibo.NAME);
        } else if (v.getId() == R.id.iv_wechat_login) {
            LoginActivity.startWithPlatform(getContext(), Wechat.NAME);
        }
    }

    @Override
    public void onFragmentPageShow() {
        super.onFragmentPageShow();
        // Records a "mypage" statistics event each time the page is shown.
        BaofengStatistics.onUmengEvent(getContext(), "mypage");
    }
}
