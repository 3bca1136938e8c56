/*
 * Declares two callback contracts for web pages; no implementation sits here. OnWebCommonInterface
 * lists the actions a page's script can request: sharing, login, navigation, rating and
 * player-head updates, opening an outside browser, toasts, image lists and the feedback page.
 * Several of these take their details as JSON text. OnFeedInterface covers alerts and toast text.
 */
package com.pelrorex.club.ui.listener;

public class OnWebInterface {

    //对外js注册接口回调
    public interface OnWebCommonInterface {

        /**
         * 分享
         * @param shareJson
         */
        void share(String shareJson);

        /**
         * 登陆
         */
        void login();

        /**
         * 页面跳转
         */
        void jumpTo(String jumpJson);

        /**
         * 点击比赛详情tab切换
         */
        void onFinishRateChanged(String params);

        /**
         * 点击用户头像出现评分框
         */
        void refreshTeamPlayerHead(float ratingScore, String teamId, String playersId, String CommentNum);

        /**
         * 调用外部浏览器
         * @param url
         */
        void startBrowser(String url);


        /**
         * 显示Toast
         * @param message
         */
        void toast(String message);

        /**
         * 分享到指定渠道
         * @param json
         */
        void shareTo(String json);

        /**
         * 图片列表
         * @param params
         */
        void loadImageList(String params);

        /** 启动反馈页 */
        void startFeed();
    }

    /**
     * showAlert takes the alert as JSON text plus three strings: method, successMH and errorMH.
     */
    public interface OnFeedInterface {
        void showAlert(String alertJsonStr, String method, String successMH, String errorMH);

        /**
         * The final modifier only stops an implementation from reassigning the parameter; it has
         * no effect on callers.
         */
        void showToastText(final String text);
    }
}
