/*
 * Drives the full-screen playback controls: it inflates the controller layout into a given
 * container, looks up its views, and sets up a type value where type 1 also prepares a danmaku
 * overlay with an empty parser. Callers push state in through the overridden controller methods,
 * such as progress, title, definition, VR mode and visibility flags. They receive taps through one
 * shared click listener and the seek bar listener. The bars, the definition menu and the share
 * menu slide in and out, and a hidden view is set to GONE only when its out animation ends. A
 * handler schedules the automatic hiding of the HD cloud tips that appear after the bars slide in.
 */
package com.pelrorex.club.player.cloud.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.cloud.adapter.DefinitionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Full-screen controller whose layout and behaviour depend on the type given at construction: 1
 * enables the danmaku overlay, 2 hides danmaku, next and share, and any other value hides only the
 * danmaku button.
 */
class PlayFullScreenController extends BasePlayController implements IHandlerMessage {

	/**
	 * Static, so it is shared by every instance: once showController has shown the HD cloud tips
	 * it sets this true, and this class never clears it, so later controllers skip the tips.
	 */
	public static boolean tipsShown;
	
	private Context context2;

	private Handler handler;

	/**
	 * Kept so showDefinitionList can pass the latest listener to the definition adapter.
	 */
	private IPlayController.OnControllerListener controllerListener;
	
	/**
	 * Stored because the share menu items are inflated later and get their listener in
	 * showMoreLayout.
	 */
	private View.OnClickListener clickListener2;
	
	private View controllerLayout;

	private View topLayout;
	private TextView titleText;
	private ImageView vrModeButton;
	private View nextImage;
	private View seqMenuText;
	private View vrGyroImage;
	private View vrGlassesImage;
	private View fullscreenShareImage;
	private View collectImage;
	/**
	 * Null until showMoreLayout inflates the share menu stub.
	 */
	private View shareMenuLayout;

	private View bottomLayout;
	private ImageView playImage;
	private View backImage;
	private TextView definitionText;
	private SeekBar seekBar;
	private TextView positionText;
	private TextView durationText;

	private DefinitionAdapter definitionAdapter;

	private RelativeLayout definitionMenuLayout;
	private RecyclerView definitionRecyclerView;
	private View hdCloudTipsLayout;

	// 弹幕
	private IDanmakuView danmakuView;
	private DanmakuContext danmakuContext;
	private ImageView danmuButton;
	private boolean danmuOpen = true;
	private Duration duration;
	/**
	 * Construction type; release and setProgressEnabled branch on it after the constructor has
	 * run.
	 */
	private int controllerType;

	/**
	 * rootView comes from the superclass, inflated from the given layout id, and is attached to
	 * the container here with MATCH_PARENT in both directions so the controls cover it.
	 */
	@SuppressLint("InflateParams")
	PlayFullScreenController(Context context, ViewGroup container,int type) {
		super(context, R.layout.play_controller_fullscreen_layout, type);

		TAG = "PlayFullScreenController";
		
		controllerType = type;
		context2 = context;
		handler = new WeakMessageHandler<IHandlerMessage>(this);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);
		container.addView(rootView);

		controllerLayout = rootView.findViewById(R.id.full_ctrl_controller_layout);
		topLayout = rootView.findViewById(R.id.full_ctrl_top_layout);
		bottomLayout = rootView.findViewById(R.id.full_ctrl_bottom_layout);

		seekBar = (SeekBar) rootView.findViewById(R.id.full_ctrl_seekbar);
		positionText = (TextView) rootView.findViewById(R.id.full_ctrl_position_text);
		durationText = (TextView) rootView.findViewById(R.id.full_ctrl_duration_text);
		titleText = (TextView) rootView.findViewById(R.id.play_ctrl_full_title_text);
		definitionText = (TextView) rootView.findViewById(R.id.full_ctrl_difination_text);
		vrModeButton = (ImageView) rootView.findViewById(R.id.full_ctrl_vr_mode_button);
		danmuButton = (ImageView) rootView.findViewById(R.id.full_ctrl_danmu_button);
		hdCloudTipsLayout = rootView.findViewById(R.id.play_ctrl_full_hd_cloud_tips_layout);

		nextImage = rootView.findViewById(R.id.full_ctrl_next_img);
		playImage = (ImageView) rootView.findViewById(R.id.full_ctrl_play_img);
		backImage = rootView.findViewById(R.id.full_ctrl_back_image);
		vrGyroImage = rootView.findViewById(R.id.full_ctrl_VrGyro_img);
		vrGlassesImage = rootView.findViewById(R.id.full_ctrl_VrGlasses_img);

		fullscreenShareImage = rootView.findViewById(R.id.full_ctrl_fullscreen_share_img);
		collectImage = rootView.findViewById(R.id.full_ctrl_collect_img);
		seqMenuText = rootView.findViewById(R.id.full_ctrl_seq_menu_text);

		// Sets up the inherited mask views; it runs after this class's own view lookups.
		initMaskViews();

		definitionRecyclerView = (RecyclerView) rootView.findViewById(R.id.definition_menu_recyclerview);
		// Vertical list for the definition choices; the adapter is attached lazily in
		// showDefinitionList.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context2, LinearLayoutManager.VERTICAL, false);
		definitionRecyclerView.setLayoutManager(layoutManager);
		definitionRecyclerView.setItemAnimator(new DefaultItemAnimator());

		definitionMenuLayout = (RelativeLayout) rootView.findViewById(R.id.definition_menu_layout);

		// 弹幕部分
		danmakuView = (IDanmakuView) rootView.findViewById(R.id.danmaku_view);
		// Only type 1 gets a configured danmaku context and a prepared danmaku view, so release
		// must call danmakuView.release only for that type.
		if(type == 1){
			danmuButton.setVisibility(View.VISIBLE);
			nextImage.setVisibility(View.GONE);

			danmakuContext = DanmakuContext.create();

			final float DANMAKU_BORDER_WIDTH = 3;
			final float DANMAKU_SCALE_TEXTSIZE = 1.2f;
			final int MAX_DANMAKU_NUM = 3;
			final int DISPLAY_DANMAKU_TIME = 6000;// 弹幕显示时间
			final float SPEED_FACTOR = 1.2f;

			// 设置最大显示行数
			HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
			maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, MAX_DANMAKU_NUM); // 滚动弹幕最大显示3行
			// 设置是否禁止重叠
			HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
			overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
			overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

			// Stroke style with a border width of 3, no merging of duplicates, scroll speed and
			// text size both scaled by 1.2, at most 3 lines of right-to-left scrolling danmaku,
			// and the overlap map for scrolling and top-fixed items.
			danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN,
							DANMAKU_BORDER_WIDTH)
					.setDuplicateMergingEnabled(false).setScrollSpeedFactor(
							SPEED_FACTOR).setScaleTextSize(
							DANMAKU_SCALE_TEXTSIZE).setMaximumLines(maxLinesPair)
					.preventOverlapping(overlappingEnablePair);

			duration = new Duration(DISPLAY_DANMAKU_TIME);

			danmakuView.setVisibility(View.VISIBLE);

			// The callback is set before prepare so the prepared event reaches it; playback of the
			// overlay starts only from that event.
			danmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer danmakuTimer) {

				}

				@Override
				public void prepared() {
					danmakuView.start();
				}

				@Override
				public void drawingFinished() {

				}

				@Override
				public void danmakuShown(BaseDanmaku baseDanmaku) {

				}
			});

			// The parser returns an empty Danmakus collection, so the view starts with no items.
			danmakuView.prepare(new BaseDanmakuParser() {

				@Override
				protected IDanmakus parse() {
					return new Danmakus();
				}
			}, danmakuContext);
		}else if(type == 2){
			danmuButton.setVisibility(View.GONE);
			nextImage.setVisibility(View.GONE);
			fullscreenShareImage.setVisibility(View.GONE);
		}else{
			danmuButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The superclass also receives the listener for its own views.
		super.setOnClickListener(listener);

		clickListener2 = listener;
		
		seqMenuText.setOnClickListener(listener);
		playImage.setOnClickListener(listener);
		nextImage.setOnClickListener(listener);
		backImage.setOnClickListener(listener);
		vrGyroImage.setOnClickListener(listener);
		vrGlassesImage.setOnClickListener(listener);
		fullscreenShareImage.setOnClickListener(listener);
		collectImage.setOnClickListener(listener);
		definitionText.setOnClickListener(listener);
		vrModeButton.setOnClickListener(listener);
		danmuButton.setOnClickListener(listener);
	}

	@Override
	public void showPrepareLayout(String warningText) {
		super.showPrepareLayout(warningText);
	}

	@Override
	public void showPauseLayout() {
		playImage.setImageResource(R.drawable.control_start_selector);
	}

	@Override
	public void showPlayingLayout() {
		super.showPlayingLayout();
		playImage.setImageResource(R.drawable.control_pause_selector);
	}

	@Override
	public void updateProgress(int duration, int position) {
		positionText.setText(PlayerUtils.formatTime(duration));
		durationText.setText(PlayerUtils.formatTime(position));
		seekBar.setMax(position);
		seekBar.setProgress(duration);
		seekBar.setSecondaryProgress(duration);
	}

	@Override
	public void updatePosition(int duration) {
		positionText.setText(PlayerUtils.formatTime(duration));
	}

	@Override
	public void setEyeModeType(int persent) {
	}

	@Override
	public void setTitle(String title) {
		titleText.setText(title);
	}

	@Override
	public void handlerCallback(Message msg) {
		switch (msg.what) {
		case 20170213:
			hdCloudTipsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (controllerType == 1) {
			danmakuView.release();
		}
	}

	@Override
	public boolean isControllerShown() {
		return controllerLayout.isShown();
	}

	@Override
	public void dismissController() {
		if (hdCloudTipsLayout.getVisibility() == View.VISIBLE) {
			hdCloudTipsLayout.setVisibility(View.GONE);
		}

		Animation outAnim = AnimationUtils.loadAnimation(context2, R.anim.play_ctrl_top_out);
		topLayout.startAnimation(outAnim);

		outAnim = AnimationUtils.loadAnimation(context2, R.anim.play_ctrl_bottom_out);
		// The listener is attached only to the bottom animation; when it ends, the whole
		// controller layout goes GONE.
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				controllerLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		bottomLayout.startAnimation(outAnim);
	}

	@Override
	public void showController() {
		controllerLayout.setVisibility(View.VISIBLE);
		hideDefinitionMenu();
		hideShareMenu();

		Animation inAnim = AnimationUtils.loadAnimation(context2, R.anim.play_ctrl_top_in);
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.debug(TAG, "显示tips hasShowTipsWhenControllerShowed = " + tipsShown
						+ ", isSHowHDCloud = " + hdCloudMode);
				// The tips appear only the first time across all instances and only in HD cloud
				// mode. Any pending hide message is removed before a new one is sent so that
				// exactly one hide fires 3000 ms later.
				if (!tipsShown && hdCloudMode) {
					tipsShown = true;
					hdCloudTipsLayout.setVisibility(View.VISIBLE);
					handler.removeMessages(20170213);
					handler.sendEmptyMessageDelayed(20170213, 3000L);

				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		topLayout.startAnimation(inAnim);

		inAnim = AnimationUtils.loadAnimation(context2, R.anim.play_ctrl_bottom_in);
		bottomLayout.startAnimation(inAnim);
	}

	@Override
	public boolean isDefinitionListShown() {
		return hideDefinitionMenu();
	}

	@Override
	public boolean isMoreLayoutShown() {
		return hideShareMenu();
	}

	/**
	 * Slides the menu right by its own width over 300 ms and sets it GONE at the end; the return
	 * value says whether a hide was started.
	 */
	public boolean hideDefinitionMenu() {
		if (definitionMenuLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			outAnim.setDuration(300);
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					definitionMenuLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			definitionMenuLayout.startAnimation(outAnim);
			return true;
		}
		return false;
	}
	
	public boolean hideShareMenu() {
		// shareMenuLayout stays null until showMoreLayout first inflates its stub.
		if (null != shareMenuLayout && shareMenuLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			outAnim.setDuration(300);
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					shareMenuLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			shareMenuLayout.startAnimation(outAnim);
			return true;
		}
		return false;
	}
	

	@Override
	public void setVrMode(boolean isVrMode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
		// In VR mode both VR buttons are shown and the selection follows this rule: double eye
		// selects glasses; single eye with gyroscope control selects gyro; touch or any other
		// control mode selects neither.
		if (isVrMode) {
			vrGyroImage.setVisibility(View.VISIBLE);
			vrGlassesImage.setVisibility(View.VISIBLE);

			if (eyeNum == BFVRConst.EyeNum.DOUBLE) {
				vrGlassesImage.setSelected(true);
				vrGyroImage.setSelected(false);
			} else {
				if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
					vrGlassesImage.setSelected(false);
					vrGyroImage.setSelected(true);
				} else if (controlMode == BFVRConst.ControlMode.TOUCH) {
					vrGlassesImage.setSelected(false);
					vrGyroImage.setSelected(false);
				} else {
					vrGlassesImage.setSelected(false);
					vrGyroImage.setSelected(false);
				}
			}

		} else {
			vrGyroImage.setVisibility(View.GONE);
			vrGlassesImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isLocked() {
		return collectImage.isSelected();
	}

	@Override
	public void setHeaderHidden(boolean ifSelected) {
		collectImage.setSelected(ifSelected);
	}

	@Override
	public void setBackHidden(boolean ifShow) {
		seqMenuText.setVisibility(ifShow?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void setProgressEnabled(boolean ifEnable) {
		if(controllerType == 0){
			if(seqMenuText.getVisibility() == View.GONE){
				nextImage.setVisibility(View.GONE);
			}else{
				nextImage.setVisibility(View.VISIBLE);
				nextImage.setEnabled(ifEnable);
			}
		}
	}
	
	@Override
	public void setTitleHidden(boolean ifShow) {
		collectImage.setVisibility(ifShow?View.VISIBLE:View.GONE);
	}

	/**
	 * Unlike isDefinitionListShown, this only reads the state and starts no animation.
	 */
	public boolean isDefinitionMenuShown() {
		return definitionMenuLayout != null
				&& definitionMenuLayout.getVisibility() == View.VISIBLE;
	}
	
	public boolean isShareSupported() {
		return true;
	}
	
	@Override
	public void setSeekBarState(boolean ifHide, boolean ifWorking) {
		// INVISIBLE keeps the space of the seek row in the layout; the enabled state is applied
		// only when the row is shown.
		if(ifHide){
			seekBar.setVisibility(View.INVISIBLE);
			positionText.setVisibility(View.INVISIBLE);
			durationText.setVisibility(View.INVISIBLE);
		}else{
			seekBar.setVisibility(View.VISIBLE);
			positionText.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.VISIBLE);
			seekBar.setEnabled(ifWorking);
		}
	}

	@Override
	public void setTopBarHidden(boolean isLoading) {

	}

	@Override
	public void hideMaskLayout() {
		super.hideMaskLayout();
	}

	@Override
	public void showDefinitionList(ArrayList<DefinitionDisplay> definitionList) {
		// Nothing happens for a null or empty list, or when the superclass has no current
		// definition to mark as selected.
		if (definitionList == null || definitionList.size() == 0) {
			return;
		}
		if (getDefinition() == null) {
			return;
		}

		// Slides the menu in from one width to the right over 300 ms, then hides the controller
		// bars under it.
		TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		inAnim.setDuration(300);
		definitionMenuLayout.startAnimation(inAnim);
		definitionMenuLayout.setVisibility(View.VISIBLE);

		// The adapter is created once and reused. The listener is set each time because
		// setOnControllerListener may have changed it since.
		if (definitionAdapter == null) {
			definitionAdapter = new DefinitionAdapter(context2);
			definitionRecyclerView.setAdapter(definitionAdapter);
		}
		
		String title = getDefinition().getTitle();
		definitionAdapter.setListener(controllerListener);
		definitionAdapter.setData(definitionList, title);
		controllerLayout.setVisibility(View.GONE);
	}

	@Override
	public void setSwitchState(boolean visible, boolean isVrMode) {
		vrModeButton.setVisibility(visible?View.VISIBLE:View.GONE);
		if(visible){
			vrModeButton.setImageResource(isVrMode?R.drawable.play_ctrl_mode_2d:R.drawable.play_ctrl_mode_vr);
		}
	}
	
	@Override
	public void setShareVisible(boolean visible) {
		if(fullscreenShareImage!=null){
			fullscreenShareImage.setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		backImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void enterLiveMode() {
	}

	@Override
	public boolean isVolumeLayoutShown() {
		return false;
	}

	@Override
	public boolean isBrightnessLayoutShown() {
		return false;
	}

	/**
	 * A null definition hides the label. The adapter's selected title is updated only while the
	 * list is on screen and the adapter exists.
	 */
	@Override
	protected void applyDefinition(DefinitionDisplay definitionDisplay) {
		if (definitionDisplay == null) {
			definitionText.setVisibility(View.GONE);
		} else {
			definitionText.setVisibility(View.VISIBLE);
			definitionText.setText(definitionDisplay.getTitle());
			if(definitionRecyclerView.isShown() && definitionAdapter!=null){
				definitionAdapter.updateSelectedTitle(definitionDisplay.getTitle());
			}
		}
	}

	@Override
	public void showSwitchDefinitionInfo(DefinitionDisplay definitionDisplay,
			boolean ifSuccess, boolean ifWorking) {
		applyDefinition(definitionDisplay);
		super.showSwitchDefinitionInfo(definitionDisplay, ifSuccess, ifWorking);
	}

	@Override
	public void updateSwitchDefinitionState(boolean isPlaying,
			DefinitionDisplay displays) {
		// A null display returns early, so neither this class nor the superclass updates.
		if (displays == null) {
			return;
		}
		applyDefinition(displays);
		super.updateSwitchDefinitionState(isPlaying,displays);
	}  

	/**
	 * Turning danmaku off also clears the items already on screen.
	 */
	public void setDanmuEnabled(boolean enable) {
		if (enable) {
			danmuOpen = true;
			danmuButton.setImageResource(R.drawable.danmu_open);
		} else {
			danmuOpen = false;
			danmuButton.setImageResource(R.drawable.danmu_close);
			danmakuView.clearDanmakusOnScreen();
		}
	}

	@Override
	public void setOnControllerListener(IPlayController.OnControllerListener listener) {
		this.controllerListener = listener;
	}
	
	@Override
	public void showMoreLayout() {
		// The stub is inflated on first use, and later calls are expected to return the existing
		// subtree. Click listeners are attached on every show and use the listener from
		// setOnClickListener, so that method must be called before this one.
		shareMenuLayout = PlayerUtils.inflateStub(rootView, R.id.play_ctrl_fullscreen_share_menu_stub, R.id.play_ctrl_fullscreen_share_menu_subTree);

		if (shareMenuLayout != null) {
			Logger.debug("shz", "showShareMenuLayout");
			shareMenuLayout.setVisibility(View.VISIBLE);
			TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			inAnim.setDuration(300);
			shareMenuLayout.startAnimation(inAnim);

			// The share items are looked up from rootView after inflation; clickListener2 stays
			// null here if setOnClickListener was never called.
			rootView.findViewById(R.id.play_ctrl_share_webchat_layout).setOnClickListener(clickListener2);
			rootView.findViewById(R.id.play_ctrl_share_qq_layout).setOnClickListener(clickListener2);
			rootView.findViewById(R.id.play_ctrl_share_qq_zone_layout).setOnClickListener(clickListener2);
			rootView.findViewById(R.id.play_ctrl_share_webchat_friends_circle_layout).setOnClickListener(clickListener2);
			rootView.findViewById(R.id.play_ctrl_share_weibo_layout).setOnClickListener(clickListener2);
		}
	}

}
