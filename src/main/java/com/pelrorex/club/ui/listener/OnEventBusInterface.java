/*
 * Gathers the event types posted through EventBus and the listener interfaces that receive some of
 * them. The outer class holds no state. Each nested static class is one message: empty ones signal
 * by their type alone, and the others carry a value in a public field or a private field with a
 * getter and setter. Each listener interface declares a single onEventMainThread method taking one
 * event type. These interfaces cover appointment, calendar, login and home-refresh events.
 */
package com.pelrorex.club.ui.listener;

import com.pelrorex.club.common.bean.message.MessageItem;

//EventBus 相关回调接口
public class OnEventBusInterface {

    //当TabHome要被重置时的回调，接受到回调就重新请求各类接口
    public static class TabHomeRefreshEvent {}

    //首页Tab的选中状态事件和非选中状态事件
    public static class TabStatusEvent {

        /**
         * This is the only named position value here. status has no named values in this class, so
         * poster and receiver must agree on its meaning.
         */
        public static final int POSITION_HOME = 1; //首页

        /**
         * Both fields are public and mutable, so receivers read them directly and can change the
         * event they receive.
         */
        public int position;

        public int status;

        public TabStatusEvent(int position, int status) {
            this.position = position;
            this.status = status;
        }
    }

    //分数直播过程中，接受服务器推送过来的分数
    public static class MatchScoreEvent {

        /**
         * The item is held by reference, so the sender and every receiver see the same MessageItem
         * object.
         */
        public MessageItem messageItem;

        public MatchScoreEvent(MessageItem messageItem) {
            this.messageItem = messageItem;
        }
    }

    //点击赛程中预约标示，改变是否预约的状态
    public static class AppointmentStateEvent {

        /**
         * Identifies the match whose appointment state was toggled. The setter lets one event
         * object be reused for another match.
         */
        private String matchId;

        public AppointmentStateEvent(String matchId) {
            this.matchId = matchId;
        }

        public String getMatchId() {
            return matchId;
        }

        public void setMatchId(String matchId) {
            this.matchId = matchId;
        }
    }

    /**
     * Receives AppointmentStateEvent through its onEventMainThread method.
     */
    public interface OnAppointmentStateListener {
        void onEventMainThread(AppointmentStateEvent event);
    }

    //显示隐藏赛程中的日历，点击TabNavigationBar中赛程Tab，显示赛程日历，否则，隐藏赛程日历
    public static class CalendarEvent {

        /**
         * The field is exposed as isShowCalendar and setShowCalendar. true asks for the calendar
         * to be shown and false for it to be hidden.
         */
        private boolean isShow;

        public CalendarEvent(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean isShowCalendar() {
            return isShow;
        }

        public void setShowCalendar(boolean show) {
            isShow = show;
        }
    }

    /**
     * Receives CalendarEvent through its onEventMainThread method.
     */
    public interface OnShowCalendarListener {
        void onEventMainThread(CalendarEvent event);
    }


    //当视频页面正在播放的时候，点击顶部TabBar的时候，播放器要隐藏
    public static class TabVideoHideEvent {}

    //当视频页面正在播放的时候，点击顶部TabBar的时候,若要进入视频界面，播放器要显示
    public static class TabVideoShowEvent {}

    //视频频道页切换事件
    public static class TabVideoChannelPageChangeEvent {
    }

    //视频列表页面，在屏幕旋转摆正竖屏的时候回调到Activity，对Activity的外层操作
    //包括Activity页面旋转角度，底部界面的隐藏显示
    public static class VideoChange2PortraitEvent {}

    //视频列表页面，在屏幕旋转为横屏的时候回调到Activity，对Activity的外层操作
    //包括Activity页面旋转角度，底部界面的隐藏显示
    public static class VideoChange2LandscapeEvent {}

    //当切换播放的的时候， 从一个播放器中切换到另一个播放器的时候，需要释放掉前一个播放器
    //这个回调给上一个要被释放掉的播放器使用
    public static class PlayerReleaseEvent{}

    //QA成功获取到用户的积分金币之后的回调
    public static class UserGoldCountEvent{

        public boolean isGetGoldCount;//是否成功获取到金币个数

        public UserGoldCountEvent(boolean isGetGoldCount){
            this.isGetGoldCount = isGetGoldCount;
        }
    }

    //在视频播放页面，触发屏幕旋转为竖屏，保证播放指定的视频，用同一个url，从新创建一下IntroDdataSource
    public static class SingleVideoPlayEvent{}

    //发微博成功之后的回调
    public static class SenPostEvent{}

    //在视频播放页面，触发屏幕旋转为竖屏，保证播放指定的视频，必须要销毁原有的播放资源和重置正在播放URL
    public static class SingleVideoDestroyEvent{}

    //点击收藏按钮或取消收藏按钮
    public static class UpdateCollectionEvent {}

    //评论输入面板的软键盘弹出或收起
    public static class OnSoftKeyboardEvent {
        /**
         * true when the soft keyboard opens and false when it closes.
         */
        public boolean open;

        public OnSoftKeyboardEvent(boolean open) {
            this.open = open;
        }
    }


    //当登陆成功或失败时的回调
    public interface OnLoginListener {
        /**
         * Takes a LoginEvent, which reports both success and failure through a single flag.
         */
        void onEventMainThread(LoginEvent event);
    }

    public static class LoginEvent {
        /**
         * true for a successful login and false for a failed one. It is read through hasLoginSucc.
         */
        private boolean hasLoginSucc;

        public LoginEvent(boolean hasLoginSucc){
            this.hasLoginSucc = hasLoginSucc;
        }
        public boolean hasLoginSucc() {
            return hasLoginSucc;
        }
        public void setHasLoginSucc(boolean hasLoginSucc) {
            this.hasLoginSucc = hasLoginSucc;
        }
    }

    //横竖屏旋转页面切换 EventBus 监听事件
    public static class RotateEvent {

        /**
         * true for landscape and false for portrait.
         */
        private boolean isLandscape;

        public RotateEvent(boolean isLandscape) {
            this.isLandscape = isLandscape;
        }

        public boolean isLandscape() {
            return isLandscape;
        }

        public void setLandscape(boolean landscape) {
            isLandscape = landscape;
        }
    }

    //当点击主页底部TabBar中的 首页tab  回调
    public interface OnRefreshTabHomeListener {
        /**
         * Called with the TabHomeRefreshEvent posted when the home tab is tapped.
         */
        void onEventMainThread(TabHomeRefreshEvent event);
    }
}
