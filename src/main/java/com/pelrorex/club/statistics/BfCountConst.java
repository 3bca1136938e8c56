/*
 * Collects the fixed strings and integers that statistics calls use as event labels, category
 * names, parameter values and status codes. Each group sits in its own nested interface, whose
 * fields are implicitly public static final. BaofengStatistics passes the DTCount category strings
 * to onDTEvent and takes its launch defaults from DTActivePara. The DTClickParaItem constructors
 * use FirAType, and DTPlayParaItem uses DTCount.RES_TYPE_VIDEO as its default resType. Values are
 * sent as they are, so editing a string changes what gets recorded.
 */
package com.pelrorex.club.statistics;

/**
 * 统计的常量集中定义
 */
public class BfCountConst {

    public interface DTCount {
        /**
         * Category strings passed as stat_cat: LTYPE_VV by onDTPlayEvent, LTYPE_CLICK by
         * onDTClickEvent and LTYPE_ACTIVE by onDTActiveEvent.
         */
        String LTYPE_VV = "androidvv";
        String LTYPE_CLICK = "androidclick";
        String LTYPE_ACTIVE = "active";

        String PLAY_TYPE_LIVE = "live";
        String PLAY_TYPE_VIDEO = "video";

        String RES_TYPE_VR = "vr";
        String RES_TYPE_VIDEO = "ordinaryvideo";

        /**
         * Plain int codes, unlike the string constants above in the same interface.
         */
        int PLAY_FROM_APP = 1;
        int PLAY_FROM_BF_H5 = 2;
        int PLAY_FROM_BF_CONTENT = 3;
    }

    /**
     * Starting values for the launch fields in BaofengStatistics, which apply until
     * onDTActiveEvent replaces them.
     */
    public interface DTActivePara {
        String START_MODE_NORMAL = "normal";
        String FROM_TYPE_ICON = "icon";
    }

    public interface PushWay {
        /**
         * 推送方式：umeng
         */
        String umeng = "ym";
    }

    /**
     * Style codes are numeric strings rather than ints, so compare them with equals.
     */
    public interface PushStyle {
        /**
         * 推送样式：顶部显示
         */
        String top = "1";
        /**
         * 推送样式：小图
         */
        String small_pic = "2";
        /**
         * 推送样式：默认样式
         */
        String normal = "3";
    }

    /**
     * Codes for DTPlayParaItem.status, numbered 1 to 5: try, success, mid-play exit, failure,
     * buffering. Zero is not among them.
     */
    public interface DTPlayStatus {
        /**
         * 尝试
         */
        int TRY = 1;
        /**
         * 成功
         */
        int SUCCESS = 2;
        /**
         * 中途退出
         */
        int RETURN = 3;
        /**
         * 失败
         */
        int ERROR = 4;
        /**
         * 缓冲
         */
        int BUFFER = 5;
    }

    public interface ChannelContant {
        /**
         * 单独页面渠道
         */
        String CHANNEL_SEPRATE = "separatepage";
    }

    public interface PageContstant {
        /**
         * 比赛详情页
         */
        String SEP_MATCH = "matchdetail";
    }

    public interface ContentType {
        String match = "match";//比赛详情页
    }

    /**
     * The shorter DTClickParaItem constructors take "content" from here for both firatype and
     * secatype.
     */
    public interface FirAType {
        String position = "position";//占位图（页面内所有按钮/区域)
        String content = "content";//内容（页面内所有内容承载）
    }

    public interface SecAType {
        String content = "content";//二级分类内容  点进来的单个节点（视频/帖子/文章）
    }

    /**
     * Umeng 统计
     */
    public interface UmengConstant {
        /**
         * Labels for onUmengEvent. ACTIVE has the same string as DTCount.LTYPE_ACTIVE, but it goes
         * to Umeng instead of the DT path.
         */
        String ACTIVE = "active";//活跃激活
        String TRYVV_VIDEO = "tryvv_video";//尝试播放【小视频】
        String PLAYSUSS_VIDEO = "playsuss_video";//播放成功【小视频】
        String PLAYFAIL_VIDEO = "playfail_video";//播放失败【小视频】
        String TRYVV_LIVE = "tryvv_live";//尝试播放【直播】
        String PLAYSUSS_LIVE = "playsuss_live";//播放成功【直播】
        String PLAYFAIL_LIVE = "playfail_live";//播放失败【直播】

        String trypost = "trypost";//尝试发帖
        String postsuss = "postsuss";//成功发帖
        String likesuss = "likesuss";//成功点赞
        String replysuss = "replysuss";//成功评论
        String tryshare = "tryshare";//尝试分享
        String FULLSCREEN_PLAY = "fscreenplay";//全屏播放

        String tab_homepage = "homepage";//首页
        String tab_matchpage = "matchpage";//赛程页
        String tab_socialpage = "socialpage";//圈子页
        String tab_discoverpage = "discoverpage";//发现页
        String tab_mypage = "mypage";//我的

        String LOGIN_PAGE = "loginpage";//登录页面
        String LOGIN_NEXT = "loginnext_click";//登录页下一步按钮
        String ENTER_PHONE_NEXT = "enterphonenext_click";
        String PERFECT_DATA_NEXT = "perfectdatanext_click";//完善用户资料页下一步点击
        String ENTER_PHONE_PAGE = "enterphonepage";//输入手机号页面
        String FORGOT_PASSWORD_PAGE = "forgotpasswordpage";//忘记密码页面
        String FORGOT_PASSWORD_NEXT = "forgotpasswordnext_click";//忘记密码页下一步点击
        String PERFECT_DATA_PAGE = "perfectdatapage";//完善用户资料页面
        String REGISTER_PAGE = "registerpage";//注册页面
        String REGISTER_NEXT_CLICK = "registernext_click";//注册页下一步按钮点击

        String CTHERLOGIN_CLICK = "ctherlogin_click";//第三方登录入口点击
        String RESEND_CLICK = "resend_click";//重发验证码点击
        String TRY_LOGIN = "trylogin";//尝试快速登录
        String LOGIN_SUCC = "loginsuss";//登录成功
        String FORGOT_PASSWORD_CLICK = "forgotpassword_click";//忘记密码入口点击


        String userboard = "userboard";//我的界面
        String datapage = "datapage";//用户资料界面

        String detail_news = "detail_news";//图文详情
        String detail_match = "detail_match";//赛事详情
        String detail_post = "detail_post";//帖子详情
        String detail_activity = "detail_activity";//活动详情
    }

    public interface UmengParaConstant {
        /**
         * Login-method strings whose names tie them to UmengConstant.LOGIN_SUCC, suited to the
         * para argument of onUmengEvent.
         */
        String LOGIN_SUCC_PHONE = "phone";
        String LOGIN_SUCC_WEIXIN = "weixin";
        String LOGIN_SUCC_QQ = "qq";
        String LOGIN_SUCC_SINA = "sina";
    }

    public interface UmengPageEventConst {
        String VIDEO_PLAY_COUNT = "video_play_count";
    }


    /**
     * match here repeats the string of ContentType.match. The two live in separate groups, so a
     * caller must choose the group that fits the call.
     */
    public interface UmengPlayContant {
        String video = "video";
        String match = "match";
    }

}
