/*
 * Wraps a BfVodPlayerView in a fragment. Values set before the view exists are kept in fields, and
 * onViewCreated pushes them into the player and then starts playing webItem. That means
 * setWebItem, setCollectChecker and setPlayerListener must be called before the view is created to
 * take effect. The fragment stays registered with EventBus for as long as its view lives, and a
 * PlayerReleaseEvent resets the player and retries.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.player.player.view.BfVodPlayerView;
import com.pelrorex.club.statistics.DTPlayParaItem;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.listener.OnEventBusInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class VodPlayerFragment extends Fragment {

  private String maskUrl;
  private String maskTitle;
  private boolean menuEnabled;
  private boolean nextEnabled;
  private WebItem webItem;
  private CollectStateProvider collectChecker;
  private BfVodPlayerView.VideoPlayerFragmentListener playerListener;

  private View rootView;
  private BfVodPlayerView playerView;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void setCollectChecker(CollectStateProvider collectChecker) {
    this.collectChecker = collectChecker;
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Registration here is paired with unregistering in onDestroyView, so events arrive only while
    // the view exists.
    EventBus.getDefault().register(this);
    rootView = inflater.inflate(R.layout.layout_vod_player_view, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    playerView = (BfVodPlayerView) rootView.findViewById(R.id.view_vod_player);
    playerView.enableOrientationSwitch();
    // This applies the stored listener again, now that playerView is set, so a listener given
    // before the view existed reaches the player.
    setPlayerListener(playerListener);
    setMaskUrl(maskUrl, maskTitle);

    setMenuBtnEnabled();
    setNextBtnEnabled();
    setCollected();
    // Playback starts last, after the mask, the buttons and the collect state are set up.
    playVideo();
  }

  /**
   * Call this only after onViewCreated: unlike the private setCollected, it does not check
   * playerView for null.
   */
  public void setCollected(boolean collected) {
    playerView.setCollectBtnClicked(collected);
  }

  @Override public void onResume() {
    super.onResume();
    playerView.stop();
  }

  @Override public void onPause() {
    super.onPause();
    playerView.pause();
  }

  @Override public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
    playerView.reset();
  }

  @Subscribe
  public void onEventMainThread(OnEventBusInterface.PlayerReleaseEvent event) {
    if (playerView != null) {
      playerView.reset();
      if (playerView != null) {
        playerView.onRetry();
      }
    }
  }

  public void setWebItem(WebItem webItem) {
    this.webItem = webItem;
  }

  private void playVideo() {
    playerView.play(webItem, new DTPlayParaItem());
  }

  /**
   * The checker is asked only once, in onViewCreated, to set the initial state of the collect
   * button.
   */
  public interface CollectStateProvider {
    boolean isCollected();
  }

  private void setMaskUrl(String maskUrl, String maskTitle) {
    this.maskUrl = maskUrl;
    this.maskTitle = maskTitle;
    if (playerView != null) {
      playerView.setMaskUrl(maskUrl, maskTitle);
    }
  }

  /**
   * The listener is applied at once if the view exists; otherwise onViewCreated applies it later.
   */
  public void setPlayerListener(BfVodPlayerView.VideoPlayerFragmentListener listener) {
    this.playerListener = listener;
    if (playerView != null) {
      playerView.setVideoPlayerFragmentListener(listener);
    }
  }

  private void setCollected() {
    if (collectChecker != null && playerView != null) {
      playerView.setCollectBtnClicked(collectChecker.isCollected());
    }
  }

  private void setNextBtnEnabled() {
    if (playerView != null) {
      playerView.setNextBtnEnable(nextEnabled);
    }
  }

  private void setMenuBtnEnabled() {
    if (playerView != null) {
      playerView.setMenuBtnEnable(menuEnabled);
    }
  }
}
