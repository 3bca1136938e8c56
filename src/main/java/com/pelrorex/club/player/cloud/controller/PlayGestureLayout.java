/*
 * Turns drags on the player's gesture area into brightness, volume or seek changes. Each touch
 * stream starts unclassified (gestureMode -1). The first move that travels 20 pixels picks a mode
 * from the drag angle and from the half of the area where the finger went down, and later events
 * of the stream go to that mode until ACTION_UP sets it back to -1. Brightness is written to the
 * activity window and volume to the music stream, while a seek is previewed in the seek info views
 * during the drag and sent through the callback on release. Taps and short vertical drags call the
 * callback's hideControls instead. Start points, start values and the seek offset are fields
 * shared across events, so each event depends on the state earlier ones left.
 */
package com.pelrorex.club.player.cloud.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;

public final class PlayGestureLayout implements View.OnTouchListener {

    private Activity activity;
    private GestureCallback callback;
    private AudioManager audioManager;
    /** 最大声音 */
    private int maxVolume;
    /** 手势开始时的亮度（0-100）或音量 */
    private float startValue;
    /** 手势调节模式 */
    private int gestureMode = -1;
    /**
     * The mode tags only need to differ from each other and from -1.
     */
    private static final int VOLUME_CONTROL = 7;
    private static final int BRIGHT_CONTROL = 6;
    private static final int VIDEO_SEEK = 8;
    /** 滑动死区 */
    private float sensitivity;
    /**
     * Pixel height of the vertical seek-bar dimension; since drags are first divided by 5,
     * dragging this full height moves brightness by 20 points or volume by 10 steps.
     */
    private float sliderHeight;
    private float startY, startX;
    /**
     * Media position and length captured when a seek drag starts; both the preview and the final
     * target are clamped to the range 0 to duration.
     */
    private long startPosition = 0, duration = 0;
    private LinearLayout brightVolumeLayout;
    private View gestureLayout;
    private TextView brightVolumeText;
    private ImageView brightVolumeImage;

    public interface GestureCallback {

        void seekTo(long position);

        void hideControls();

        boolean canGesture();

        boolean isPlayable();

        long getCurrentPosition();

        long getDuration();
    }

    private final View seekInfoLayout;
    private final TextView seekPosText, seekDurText;
    private float deltaX;
    /**
     * Offset in ms from the current drag: PlayerUtils.getSeekUnits times 1000 for media longer
     * than three minutes, otherwise times 100.
     */
    private int timeRecord;
    /**
     * timeRecord plus glritem, clamped so the target stays inside the media.
     */
    private long timeValue;
    /**
     * Offset carried from one seek release to the next: set from timeValue on release and cleared
     * only after a seek is sent, so a release where timeRecord is 0 adds its offset to the next
     * drag.
     */
    private long glritem;
    boolean isSeeking;

    /**
     * v must contain every id looked up below; the brightness and volume indicator starts
     * invisible.
     */
    public PlayGestureLayout(Activity activity, View v, GestureCallback callback) {
        super();
        this.activity = activity;
        sensitivity = 7.5f;
        sliderHeight = this.activity.getResources().getDimension(R.dimen.vertical_seekbar_height);// 滑动条的高度，亮度，声音跟着这个走
        brightVolumeImage = (ImageView) v.findViewById(R.id.bright_volume_image);
        brightVolumeText = (TextView) v.findViewById(R.id.bright_volume_percentage);
        brightVolumeLayout = (LinearLayout) v.findViewById(R.id.bright_volume_layout);
        brightVolumeLayout.setVisibility(View.INVISIBLE);
        brightVolumeText.setVisibility(View.INVISIBLE);
        gestureLayout = v.findViewById(R.id.video_player_gesture_layout);//接收手势的容器
        // SystemService获取系统服务，这个服务是音频系统服务
        audioManager = (AudioManager) this.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // 最大声音 - STREAM_MUSIC：用于播放音乐，比如 MediaPlayer 播放背景音乐使用，参数是 AudioManager#STREAM_MUSIC
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekInfoLayout = v.findViewById(R.id.play_ctrl_gesture_seek_info_layout);
        seekPosText = (TextView) v.findViewById(R.id.play_ctrl_gesture_seek_pos_text);
        seekDurText = (TextView) v.findViewById(R.id.play_ctrl_gesture_seek_dur_text);
        this.callback = callback;
    }

    @Override
    // 亮度 -- 声音 -- Seek修改
    public boolean onTouch(View view, MotionEvent e) {
        // Returning false while gestures are off leaves the event unconsumed, so the view's own
        // touch handling proceeds.
        if (!callback.canGesture()) {// 如果不能调节则直接返回
            return false;
        }
        // Only an unclassified stream goes through this block; once a mode is set, events go
        // straight to the switch below.
        if (gestureMode == -1) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录当前坐标点 x y 轴
                    startX = e.getX();
                    startY = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // An ACTION_UP with no mode chosen is a tap and toggles the controls through
                    // hideControls.
                    toggleControlBar();
                    resetGestureState();
                    gestureMode = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(e.getX() - startX);
                    float dy = Math.abs(e.getY() - startY);
                    // Returning false for small moves does not end the stream, because ACTION_DOWN
                    // already returned true at the end of the method.
                    if (dx < 20 && dy < 20) { // 滑动距离过小，则直接返回
                        return false;
                    }
                    float downx = startX, downy = startY, moveX = e.getX(), moveY = e.getY();
                    float width = gestureLayout.getWidth();
                    // The angle from vertical is atan(|dx|/|dy|). For dx 10 and dy 40 it is about
                    // 14 degrees, a vertical drag; for dx 40 and dy 30 it is about 53 degrees, a
                    // seek. When dy is 0 the float division gives infinity and the angle is 90, so
                    // a flat drag also seeks.
                    int angel = (int) Math.toDegrees(Math.atan(Math.abs(moveX - downx) / Math.abs(moveY - downy)));// 滑动方向与竖直方向的夹角
                    // The half is chosen by the down point, not by where the finger has moved
                    // since.
                    if (downx < width / 2) {// 左半屏
                        if (angel < 30) { // 垂直
                            gestureMode = BRIGHT_CONTROL;
                        } else {
                            gestureMode = VIDEO_SEEK;
                        }
                    } else {// 右半屏
                        if (angel < 30) { // 垂直
                            gestureMode = VOLUME_CONTROL;
                        } else {
                            gestureMode = VIDEO_SEEK;
                        }
                    }
                    // After the mode is chosen, this same move event falls into the switch below.
                    // recordTouchStart has just moved startY to this point, so brightness and
                    // volume see a zero delta and wait for the next move, while seek keeps the
                    // down point in startX.
                    if (gestureMode == VIDEO_SEEK) {
                        startPosition = callback.getCurrentPosition();
                        duration = callback.getDuration();
                        timeRecord = 0;
                    } else if (gestureMode == BRIGHT_CONTROL) {// 处于亮度调节模式
                        // A negative window brightness means the window follows the system
                        // setting, so the drag starts from 50.
                        float tempBrightness = getCurrentBrightness();
                        if (tempBrightness < 0) {
                            startValue = 50;
                        } else {
                            startValue = tempBrightness * 100; // 将0-1转化为0-100再计算
                        }
                        recordTouchStart(e);
                    } else {
                        // 处于声音调节模式
                        startValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        recordTouchStart(e);
                    }
                    break;
            }
        }
        switch (gestureMode) {
            case BRIGHT_CONTROL:// 亮度
                switch (e.getAction()) {
                    // gestureMode returns to -1 only on ACTION_UP, so a down that arrives while a
                    // mode is still set resumes that mode from the new point.
                    case MotionEvent.ACTION_DOWN:
                        // 如果能够拿到当前 APP 的亮度值，则直接使用该数据计算
                        // 标识使用系统默认亮度
                        float tempBrightness = getCurrentBrightness();// 把刚才获取的亮度值存起来
                        if (tempBrightness < 0) {
                            startValue = 50;
                        } else {
                            startValue = tempBrightness * 100;// 将0-1转化为0-100再计算
                        }
                        recordTouchStart(e);
                        break;
                    case MotionEvent.ACTION_UP: {
                        brightVolumeLayout.setVisibility(View.GONE);
                        // Vertical travel under 37.5 pixels (7.5 after dividing by 5) counts as a
                        // tap and toggles the controls.
                        float interval = (startY - e.getY()) / 5.0f;
                        if (interval < sensitivity && interval > -sensitivity) {
                            toggleControlBar();
                        }
                        resetGestureState();
                        gestureMode = -1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // 移动的距离除以5
                        float volumeDelta = (startY - e.getY()) / 5.0f;
                        // Returning true consumes the small move without changing anything.
                        if (volumeDelta < sensitivity && volumeDelta > -sensitivity) { // 抖动严重，拦截了这部分操作
                            return true;
                        }
                        brightVolumeLayout.setVisibility(View.VISIBLE);// 出现
                        // 根据比例计算值
                        int nextBrightness = (int) (Math.round(volumeDelta * 100 / sliderHeight) + startValue);
                        // When a limit is hit, startY and startValue move to the current point and
                        // the limit, so reversing direction takes effect at once instead of first
                        // retracing the overshoot. The floor is 5 percent, not 0.
                        if (nextBrightness > 100) { // 如果超过范围，则进行流畅滑动
                            nextBrightness = 100;
                            startY = e.getY();
                            startValue = nextBrightness;
                        } else if (nextBrightness < 5) {
                            nextBrightness = 5;
                            startY = e.getY();
                            startValue = nextBrightness;
                        }
                        // The window attribute takes 0 to 1, so 60 becomes 0.6; only this
                        // activity's window changes, not the system setting.
                        float value = nextBrightness / 100f; // 转化为0-1的float数据
                        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
                        lpa.screenBrightness = value;
                        activity.getWindow().setAttributes(lpa);
                        brightVolumeImage.setImageResource(R.drawable.video_center_bright);
                        brightVolumeText.setVisibility(View.VISIBLE);
                        brightVolumeText.setText(nextBrightness + "%");
                        break;
                    default:
                        break;
                }

                break;
            case VOLUME_CONTROL:// 声音
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // 记录触点坐标轴
                        recordTouchStart(e);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float volumeDelta = (startY - e.getY()) / 5.0f;
                        if (volumeDelta < sensitivity && volumeDelta > -sensitivity) {
                            Logger.debug("PlayGestureLayout", "changeVolumn  interval < sensitive && interval > -sensitive");
                            return true;
                        }
                        Logger.debug("PlayGestureLayout", "changeVolumn ");
                        brightVolumeLayout.setVisibility(View.VISIBLE);
                        // Volume uses half the brightness scale. With maxVolume 15, startValue 5
                        // and sliderHeight 400, a 400-pixel upward drag gives delta 80, and
                        // 80*50/400 is 10, so the volume becomes 15.
                        int lastVolume = (int) (Math.round(volumeDelta * 50 / sliderHeight) + startValue);
                        if (lastVolume > maxVolume) {// 原理和上面一样
                            lastVolume = maxVolume;
                            startY = e.getY();
                            startValue = maxVolume;
                        }
                        if (lastVolume < 0) {
                            lastVolume = 0;
                            startY = e.getY();
                            startValue = lastVolume;
                        }
                        // With flags 0 the level changes without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                        brightVolumeImage.setImageResource(R.drawable.video_center_volume);
                        // Integer division: level 7 of 15 shows 46 percent.
                        int percent = lastVolume * 100 / maxVolume;
                        if (percent > 100) {
                            percent = 100;
                        }
                        brightVolumeText.setVisibility(View.VISIBLE);
                        brightVolumeText.setText(percent + "%");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (brightVolumeLayout.getVisibility() == View.VISIBLE) {
                            brightVolumeLayout.setVisibility(View.GONE);
                        }

                        float interval = (startY - e.getY()) / 5.0f;
                        if (interval < sensitivity && interval > -sensitivity) {
                            toggleControlBar();
                        }
                        resetGestureState();
                        gestureMode = -1;
                        break;
                }
                break;
            case VIDEO_SEEK:// Seek
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = e.getX();
                        startPosition = callback.getCurrentPosition();
                        duration = callback.getDuration();
                        timeRecord = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored while the callback reports that the media cannot play.
                        if (!callback.isPlayable()) {
                            break;
                        }
                        deltaX = e.getX() - startX;
                        // deltaX is measured from the down point, and drags under 50 pixels are
                        // treated as jitter.
                        if (Math.abs(deltaX) < 50) { // 过滤掉抖动
                            break;
                        }
                        // Media longer than three minutes moves in whole seconds; shorter media
                        // moves in tenths of a second.
                        if (callback.getDuration() > 3 * 60 * 1000) {
                            timeRecord = PlayerUtils.getSeekUnits(activity, deltaX) * 1000;
                        } else {
                            timeRecord = PlayerUtils.getSeekUnits(activity, deltaX) * 100;
                        }
                        timeValue = timeRecord + glritem; // 时间更新
                        // Example: with startPosition 60000, duration 90000 and timeValue 40000,
                        // the target 100000 passes the end, so timeValue becomes 30000 and the
                        // preview shows the full duration.
                        if (startPosition + timeValue >= duration) { // 最大值
                            timeValue = duration - startPosition;
                        } else if (startPosition + timeValue <= 0) { // 最小值
                            timeValue = -startPosition;
                        }
                        if (startPosition + timeValue <= duration && startPosition + timeValue >= 0) { // 不要超过视频最大值

                            if (seekInfoLayout.getVisibility() == View.GONE) {
                                seekInfoLayout.setVisibility(View.VISIBLE);
                            }

                            seekPosText.setText(PlayerUtils.formatTime(startPosition + timeValue));
                            seekDurText.setText(PlayerUtils.formatTime(duration));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The mode is cleared first, so a release ends the seek stream even when
                        // the media cannot play.
                        gestureMode = -1;
                        if (!callback.isPlayable()) {
                            break;
                        }
                        seekInfoLayout.setVisibility(View.GONE);
                        glritem = timeValue; // 全局变量保存
                        if (startPosition + glritem >= duration) { // 最大值
                            glritem = duration - startPosition;
                        } else if (startPosition + glritem <= 0) {
                            glritem = -startPosition;
                        }
                        // No seek is sent when no move passed the 50-pixel filter, and
                        // resetGestureState is skipped in that case.
                        if (timeRecord != 0) {
                            Logger.debug("PlayGestureLayout", "gestureSeekTo  timeRecord = " + timeRecord);
                            if (timeRecord != 0) {
                                if (callback.getDuration() > (180 * 1000)) { // 超过三分钟，一秒默认
                                    if (Math.abs(timeRecord) < 1000) {
                                        // 停止滑动后，有部分时间没有达到一秒，则进行纠正
                                        timeRecord = timeRecord > 0 ? 1000 : -1000;
                                    }
                                } else { // 三分钟以内，0.1秒最小单位
                                    if (Math.abs(timeRecord) < 100) { // 不足100毫秒则进行补足
                                        timeRecord = timeRecord > 0 ? 100 : -100;
                                    }
                                }
                                // The target is startPosition plus timeValue, which was already
                                // clamped during the moves.
                                long currentPosition = startPosition + timeValue;
                                callback.seekTo(currentPosition);
                                glritem = 0;
                                isSeeking = false;
                            }
                            resetGestureState();
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void toggleControlBar() {
        Logger.debug("PlayGestureLayout", "changeCtrlBarStatus");
        if (callback != null) {
            // Every tap and short vertical drag ends here, and the callback decides what happens
            // to the controls.
            callback.hideControls();
        }
    }

    /**
     * 重置手势状态，一切从头开始、
     */
    private void resetGestureState() {
        // glritem, startPosition, duration and gestureMode are left as they are; the callers reset
        // gestureMode themselves.
        startX = 0;
        deltaX = 0;
        timeRecord = 0;
        timeValue = 0;
        startY = 0;
        startValue = 0;
    }

    /**
     * 记录触点
     */
    private void recordTouchStart(MotionEvent e) {
        // Both axes are recorded, so later deltas in any mode are measured from this event.
        startY = e.getY();
        startX = e.getX();
    }

    /**
     * 获取当前app的亮度值
     */
    private float getCurrentBrightness() {
        // Returns the window's override value, which is negative while the window follows the
        // system brightness.
        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        return lp.screenBrightness;
    }

}
