/*
 * Shows one club post and its comments in a RecyclerView, with a bottom input bar for commenting,
 * replying, liking, deleting and sharing. Network callbacks never touch views directly: they send
 * numbered messages through a weak handler, and handlerCallback applies the list and view changes.
 * A successful detail request chains into the comment request, which rebuilds or extends the
 * shared items list with the post header at index 0. The flags isLoading, hasMore and
 * commentsReloaded decide between first page, next page and scrolling. Row views raise EventBus
 * events for replies, likes and deletions; the fragment registers in onViewCreated and unregisters
 * in onDestroyView.
 */
package com.pelrorex.club.ui.topic;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.LikedUser;
import com.pelrorex.club.ui.cache.TopicDetailStore;
import com.pelrorex.club.ui.dialog.TipsDialog;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.error.ShareHelper;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.keyboard.KeyboardWatcher;
import com.pelrorex.club.ui.keyboard.OnKeyboardVisibilityListener;
import com.pelrorex.club.ui.keyboard.SoftInputUtils;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.pelrorex.club.ui.listener.RefreshGraphicPostEvent;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.share.ShareDialog;
import com.pelrorex.club.ui.share.ShareManager;
import com.pelrorex.club.ui.topic.bean.LoadViewEntity;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;
import com.pelrorex.club.ui.topic.bean.PostCommentWrapper;
import com.pelrorex.club.ui.topic.bean.PostHeaderItem;
import com.pelrorex.club.ui.topic.bean.PostHeaderWrapper;
import com.pelrorex.club.ui.topic.view.LoadMoreView;
import com.pelrorex.club.ui.topic.view.PostCommentHeader;
import com.pelrorex.club.ui.topic.view.PostCommentView;

import io.nlopez.smartadapters.SmartAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * Fragment that loads a post's detail and comment pages, handles every send, like, delete and
 * share request, and routes results through the IHandlerMessage callback.
 */
public class TopicCommentsFragment extends BaseRecyclerFragment implements IHandlerMessage, OnEventBusInterface.OnLoginListener {

    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;
    /**
     * Input bar container; it is scaled by the keyboard animation and switches between white and
     * black backgrounds in updateInputMode.
     */
    @BindView(R.id.chat_input_layout)
    RelativeLayout chatInputLayout;

    /**
     * Overlay shown only while the input is expanded; tapping it collapses the input and hides the
     * keyboard.
     */
    @BindView(R.id.view_mask)
    View view_mask;
    @BindView(R.id.input_send_edittext)
    EditText input_send_edittext;
    @BindView(R.id.layout_bototm_edit)
    LinearLayout layout_bototm_edit;


    /**
     * Option row shown only in expanded input mode, in place of the share icon.
     */
    @BindView(R.id.layout_bototm_opt)
    RelativeLayout layout_bototm_opt;
    @BindView(R.id.iv_bottom_share)
    ImageView iv_bottom_share;
    @BindView(R.id.tv_comment_send)
    TextView tv_comment_send;

    /**
     * Created in onActivityCreated before any request starts, so every callback that sends a
     * message has a target.
     */
    WeakMessageHandler<TopicCommentsFragment> handler;
    /**
     * Single header object shared with items index 0; later detail loads update it in place, so
     * notifying position 0 redraws the header.
     */
    PostHeaderItem postHeader;

    /**
     * Set in onPause and cleared in onResume; the keyboard listener ignores visibility changes
     * while it is true.
     */
    boolean paused;


    /**
     * The arguments are read in onActivityCreated: "postId" as a long (0 when absent) and
     * "showKeyboard" as a boolean.
     */
    public static TopicCommentsFragment newInstance(Bundle args) {
        TopicCommentsFragment topicCommentsFragment = new TopicCommentsFragment();
        topicCommentsFragment.setArguments(args);
        return topicCommentsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_topic_comments, container, false);
        final RelativeLayout mContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        // A negative top margin equal to the status bar height pulls the container up under the
        // status bar.
        params.setMargins(0, -AppUtil.getStatusBarHeight(getActivity()), 0, 0);
        ButterKnife.bind(this, view);
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView, so a recreated view gets exactly one live
        // EventBus registration.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
    }

    /**
     * Post id sent in every request; stays 0 if the arguments lack "postId".
     */
    long postId = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new WeakMessageHandler<TopicCommentsFragment>(this);

        if (getArguments() != null) {
            postId = getArguments().getLong("postId", 0);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Maps each item class to its row view, so the header, comment rows and loading row can
        // share one list.
        adapter = SmartAdapter.empty()
                .map(PostHeaderItem.class, PostCommentHeader.class)
                .map(PostCommentItem.class, PostCommentView.class)
                .map(LoadViewEntity.class, LoadMoreView.class).into(recyclerView);
        adapter.setAutoDataSetChanged(true);
        swipeRefreshLayout.setEnabled(true);
        initRefresh();
        initLoadMore(manager);

        // The view starts in state 3. When offline it switches to state 1 and sends no request;
        // otherwise it resets items and starts the detail load.
        multiStateView.setViewState(3);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            multiStateView.setViewState(1);

        } else {
            items = new ArrayList();
            requestStartTime = System.currentTimeMillis();
            // State 2 holds until the detail answers: handlerCallback sets 1 on success and 3 on
            // failure, and onDestroyView checks for a remaining 2.
            loadState = 2;
            loadPostDetail();
        }
        input_send_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        // Each visibility change swaps the input between compact and expanded layout; showing the
        // keyboard also plays the two animations below.
        KeyboardWatcher.watchKeyboard(getActivity(), new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!paused) {
                    updateInputMode(visible);
                    if (visible) {
                        // Eight scale keyframes over 400 ms, linear, give seven segments of about
                        // 57 ms each; the bar peaks at 1.15 on the fourth value, dips to 0.95 and
                        // settles at 1.
                        ValueAnimator va = ValueAnimator.ofObject(new FloatEvaluator(),
                                0.925f, 1f, 1.075f, 1.15f, 1.075f, 1f, 0.95f, 1f
                        );
                        va.setInterpolator(new LinearInterpolator());
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float a = (Float) animation.getAnimatedValue();
                                chatInputLayout.setScaleX(a);
                                chatInputLayout.setScaleY(a);
                            }
                        });
                        va.setDuration(400);
                        va.start();

                        // The mask fades from 0.3 to fully opaque in four linear 100 ms steps,
                        // running alongside the scale animation.
                        ValueAnimator va1 = ValueAnimator.ofObject(new FloatEvaluator(),
                                0.3f, 0.5f, 0.7f, 0.9f, 1f
                        );
                        va1.setInterpolator(new LinearInterpolator());
                        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float a = (Float) animation.getAnimatedValue();
                                view_mask.setAlpha(a);
                            }
                        });
                        va1.setDuration(400);
                        va1.start();
                    }
                }
            }
        });
        // All three clicks are handled in onClick by view id.
        tv_comment_send.setOnClickListener(this);
        view_mask.setOnClickListener(this);
        iv_bottom_share.setOnClickListener(this);

        //评论按钮弹出输入框并显示键盘
        if (getArguments() != null && getArguments().getBoolean("showKeyboard", false)) {
            // Focus and the soft keyboard are deferred by 300 ms through postDelayed instead of
            // being requested during creation.
            input_send_edittext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input_send_edittext.requestFocus();
                    SoftInputUtils.showSoftInput(getActivity(), input_send_edittext);
                }
            }, 300);

        }
    }

    /**
     * Rounds half up to whole pixels; for example, at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px,
     * and at density 2.0, 32 dp gives 64 px.
     */
    private int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * true gives expanded mode (white, 100 dp tall field, mask shown, share icon hidden); false
     * gives compact mode (black, 32 dp, mask hidden).
     */
    private void updateInputMode(boolean has) {
        iv_bottom_share.setVisibility(has ? View.GONE : View.VISIBLE);
        layout_bototm_opt.setVisibility(has ? View.VISIBLE : View.GONE);

        chatInputLayout.setBackgroundResource(has ? R.color.white : R.color.black);
        input_send_edittext.setBackgroundResource(has ? R.drawable.shape_chat_edit_white_bg : R.drawable.shape_chat_edit_black_bg);
        ViewGroup.LayoutParams params = input_send_edittext.getLayoutParams();
        params.height = has ? dpToPx(100) : dpToPx(32);
        input_send_edittext.setTextColor(getResources().getColor(has ? R.color._111111 : R.color.white));
        view_mask.setVisibility(has ? View.VISIBLE : View.GONE);
        // The edit text's layout params are cast to LinearLayout params, so its parent must be a
        // LinearLayout; expanded mode uses 15 dp top and 9 dp bottom margins, compact mode uses 8
        // dp on both.
        if (has) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) input_send_edittext.getLayoutParams();
            linearParams.setMargins(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(9));

        } else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) input_send_edittext.getLayoutParams();
            linearParams.setMargins(dpToPx(15), dpToPx(8), dpToPx(15), dpToPx(8));
        }

    }

    /**
     * Clears both paging flags and reloads the detail; the detail success message then reloads the
     * first comment page.
     */
    @Override
    protected final void refreshData() {
        isLoading = false;
        hasMore = false;
        loadPostDetail();
    }

    /**
     * isLoading is set first so loadComments takes the paging path and handlerCallback appends
     * results instead of replacing the list.
     */
    @Override
    protected final void loadMore() {
        isLoading = true;
        // When hasMore is already true, the request is skipped and a no-more-data toast is shown.
        if (hasMore) {
            ToastUtils.show(getActivity(), R.string.no_more_data);
            isLoading = false;
        } else {
            // Appends the loading row, scrolls to it, and fetches the next page after 600 ms with
            // commentsReloaded set so no scroll-to-latest happens.
            adapter.addItem(loadViewEntity);
            recyclerView.scrollToPosition(items.size());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentsReloaded = true;
                    loadComments();
                }
            }, 600);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroyView() {
        // If the detail never answered (loadState still 2), the time mark is taken before
        // unregistering.
        if (loadState == 2) markTimeRecordedOnce();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 加载文章数据
     */
    private void loadPostDetail() {
        // Requests the post detail by id; a success updates postHeader and sends 3104, and a
        // failure sends 3105.
        String url = "https://api.club.example/lboard/post/detail";
        String postIdStr = String.valueOf(postId);
        Map<String, String> params = new HashMap<>();
        params.put("id", postIdStr);
        if (!TextUtils.isEmpty(url)) {
            String reqUrl = HttpClient.buildUrl(url, params);
            HttpClient.get(reqUrl, new NetCallback<PostHeaderWrapper>() {
                @Override
                public void onTaskSucc(PostHeaderWrapper postHeaderWrapper) {
                    // The first response becomes the header. Later responses copy only comment
                    // count, image, likes and likes JSON into the existing object, so the
                    // reference held in items stays valid.
                    if (postHeader == null) {
                        postHeader = postHeaderWrapper.getBody();
                    } else {
                        PostHeaderItem tmp = postHeaderWrapper.getBody();
                        postHeader.setComment_count(tmp.getComment_count());
                        postHeader.setImage(tmp.getImage());
                        postHeader.setLikes(tmp.getLikes());
                        postHeader.setLikes_json(tmp.getLikes_json());
                    }
                    // Liked state is computed before the message, so the header row redraws with
                    // the current user's like flag.
                    refreshLikedState();
                    handler.obtainMessage(3104).sendToTarget();
                }

                @Override
                public BaseNet<PostHeaderWrapper> onLoadFinish(String data) throws Exception {
                    // The TypeToken keeps the generic BaseNet<PostHeaderWrapper> type for Gson,
                    // which erasure would otherwise lose.
                    Type type = new TypeToken<BaseNet<PostHeaderWrapper>>() {
                    }.getType();
                    BaseNet<PostHeaderWrapper> wrapperBaseNet = new Gson().fromJson(data, type);
                    return wrapperBaseNet;
                }

                @Override
                public void onTaskError(NetError error) {
                    handler.obtainMessage(3105).sendToTarget();
                }
            });
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // Invoked when the handler delivers a message; every network callback posts here instead
        // of changing views itself.
        switch (msg.what) {
            case 3104:
                // 3104, detail loaded: redraw the header, set loadState 1, take the time mark,
                // then reload the first comment page without the scroll-to-latest.
                adapter.notifyItemChanged(0);//帖子详情
                loadState = 1;
                markTimeRecordedOnce();
                commentsReloaded = true;
                loadComments();
                break;
            // 3105, detail failed: show the empty view with a not-found text and toast.
            case 3105:
                finishLoading();
                multiStateView.setViewState(2);
                multiStateView.setEmptyViewText(getResources().getString(R.string.content_not_found), R.drawable.ic_content_empty);
                Toast.makeText(getContext(), "内容不存在", Toast.LENGTH_SHORT).show();
                // The time mark is taken here only when an earlier detail load had already failed
                // (loadState was already 3).
                if (loadState == 3) markTimeRecordedOnce();
                loadState = 3;
                break;
            // 2102, comments loaded: push items to the adapter and show the content state.
            case 2102:
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                multiStateView.setViewState(0);
                // Scrolls to the first comment only after a send (commentsReloaded false) and only
                // when the list holds the header plus at least two comments.
                if (!commentsReloaded && items.size() > 2) {
                    recyclerView.smoothScrollToPosition(1);//最新评论
                }
                finishLoading();
                break;
            // 3106, like succeeded: guests record the post in TopicDetailStore, then the detail is
            // refreshed; only logged-in users broadcast a type 1 refresh event.
            case 3106:
                boolean hasLogin = LoginHelper.isLoggedIn(getContext());
                if (!hasLogin) {
                    TopicDetailStore.getInstance(getContext()).addTopicDetail(postId, "unknown");
                }
                BaofengStatistics.onUmengEvent(getContext(), "likesuss");
                refreshData();
                if (hasLogin) {
                    RefreshGraphicPostEvent event = new RefreshGraphicPostEvent(postId, 1);
                    EventBus.getDefault().post(event);
                }
                break;

            // 3102, comment sent: bump the header's count locally, clear commentsReloaded so the
            // reload scrolls to the newest comment, and clear the field.
            case 3102:
                SoftInputUtils.hideSoftInput(getActivity());
                postHeader.setComment_count(postHeader.getComment_count() + 1);
                commentsReloaded = false;
                BaofengStatistics.onUmengEvent(getContext(), "replysuss");
                loadComments();
                input_send_edittext.setText(null);
                // With the field emptied, the hint and the reply target are reset, so the next
                // comment is not sent as a reply.
                if (input_send_edittext.getText().toString().trim().isEmpty()) {
                    input_send_edittext.setHint(getString(R.string.chat_edittext_hint));
                    replyToName = "";
                    replyToId = "";
                }
                //发送评论后更新
                RefreshGraphicPostEvent event = new RefreshGraphicPostEvent(postId, 2);
                EventBus.getDefault().post(event);
                break;

            // 3103, send failed: hide the keyboard, clear the field and show a failure toast.
            case 3103:
                SoftInputUtils.hideSoftInput(getActivity());
                input_send_edittext.setText(null);
                Toast.makeText(getContext(), getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
                break;

            // Message 4 carries the server's ban text in obj. Empty text gives only the in-topic
            // title; otherwise the title and the text as content.
            case 4:
                String toastTips = String.valueOf(msg.obj);
                TipsDialogForTopic.Builder config = new TipsDialogForTopic.Builder();
                if (TextUtils.isEmpty(toastTips)) {
                    config.setTitle(getResources().getString(R.string.user_is_banned_in_topic));
                } else {
                    config.setTitle(getResources().getString(R.string.user_is_banned_anywhere));
                    config.setContent(toastTips);
                }
                config.setConfirmText(getResources().getString(R.string.OK));
                config.hideCancelButton();
                config.setIcon(R.drawable.icon_create_topic_failed);

                // An existing dialog is reused with the config it was built with; only a null
                // field creates a new one.
                if (banTipsDialog == null)
                    banTipsDialog = new TipsDialogForTopic(getActivity(), R.style.CommonDialogStyle, config);
                // Confirming dismisses and clears both the ban dialog and any delete dialog.
                banTipsDialog.setOnConfirmListener(new TipsDialogForTopic.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (null != banTipsDialog) {
                            banTipsDialog.dismiss();
                            banTipsDialog = null;
                        }
                        if (null != deleteDialog) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    }
                });
                banTipsDialog.setCancelable(false);
                banTipsDialog.setCanceledOnTouchOutside(false);
                banTipsDialog.show();
                break;

            // 2008, comment request failed: with no items the view goes to state 1, otherwise a
            // load-failure toast is shown and the list is kept.
            case 2008:
                finishLoading();
                if (items.size() == 0) {
                    multiStateView.setViewState(1);
                } else {
                    ToastUtils.show(getActivity(), R.string.fail_to_load);
                }
                break;

            // 2106 comes from an empty page or from a skipped paging request. On a refresh with
            // empty items the header alone is added; while paging, a non-empty list sets hasMore,
            // which stops further loadMore requests.
            case 2106:
                if (hasMore) {
                    finishLoading();
                } else {
                    if (!isLoading) {
                        if (items.size() == 0)
                            items.add(postHeader);
                    } else {
                        if (items.size() == 0) {
                            multiStateView.setViewState(2);//没有评论
                        } else {
                            hasMore = true;
                        }
                    }
                    finishLoading();
                    adapter.setItems(items);
                    multiStateView.setViewState(0);
                }
                break;
        }
    }


    /**
     * Logged-in users are matched against the user ids parsed from the post's likes JSON; guests
     * get the flag ShareHelper keeps for this post id.
     */
    final void refreshLikedState() {
        if (null != postHeader) {
            if (LoginHelper.isLoggedIn(getContext())) {
                String tmp = postHeader.getLikes_json();
                try {
                    List<LikedUser> allLikes = new ArrayList<LikedUser>();
                    // JSON of length 3 or less, or JSON not starting with "[", is not parsed; for
                    // example "[]" leaves the list empty, so liked stays false.
                    if (null != tmp && tmp.length() > 3 && tmp.startsWith("[")) {
                        JSONArray array = new JSONArray(tmp);
                        ItemParser.parseLikedUsers(allLikes, array);
                    }

                    boolean liked = false;
                    String myUserId = LoginHelper.getValue(getContext(), "user_id");
                    // Stops at the first like whose user id equals the stored user_id.
                    for (LikedUser like : allLikes) {
                        if (like.getUser_id().equals(myUserId)) {
                            liked = true;
                            break;
                        }
                    }
                    postHeader.setLiked(liked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                boolean liked = ShareHelper.isLiked(getContext(), postId);

                postHeader.setLiked(liked);
            }
        }
    }

    /**
     * Requests up to 20 comments for the post; results reach handlerCallback as 2102 (non-empty),
     * 2106 (empty) or 2008 (error).
     */
    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", String.valueOf(postId));
        params.put("limit", "20");
        // In paging mode the element second from the end supplies the paging key; for example,
        // with 21 items the key comes from index 19.
        if (isLoading) {//加载更多
            try {
                if (items.size() > 2) {
                    PostCommentItem tmp = (PostCommentItem) items.get(items.size() - 2);
                    params.put("key", tmp.getKey());
                }
            } catch (Exception e) {
                return;
            }

            // With hasMore already true no request is sent; 2106 is posted directly so the loading
            // state can finish.
            if (hasMore) {
                handler.obtainMessage(2106).sendToTarget();
                return;
            }
        }
        String reqUrl = HttpClient.buildUrl("https://api.club.example/lboard/post/comment/list", params);
        HttpClient.get(reqUrl, new NetCallback<PostCommentWrapper>() {
            @Override
            public void onTaskSucc(PostCommentWrapper postCommentWrapper) {
                if (postCommentWrapper.getBody().size() == 0) {
                    handler.obtainMessage(2106).sendToTarget();
                } else {
                    // Paging appends to items; otherwise a new list is built with the header first
                    // and the page after it.
                    if (isLoading) {
                        items.addAll(postCommentWrapper.getBody());
                    } else {
                        items = new ArrayList<>();
                        items.add(postHeader);
                        items.addAll(postCommentWrapper.getBody());
                    }
                    handler.obtainMessage(2102).sendToTarget();
                }
            }

            @Override
            public BaseNet<PostCommentWrapper> onLoadFinish(String data) throws Exception {
                Type type = new TypeToken<BaseNet<PostCommentWrapper>>() {
                }.getType();
                BaseNet<PostCommentWrapper> wrapperBaseNet = new Gson().fromJson(data, type);
                return wrapperBaseNet;
            }

            @Override
            public void onTaskError(NetError error) {
                handler.obtainMessage(2008).sendToTarget();
            }
        });
    }

    /**
     * Tapping a comment by the current user clears the reply target; any other author becomes the
     * reply target, with a hint, focus and the keyboard.
     */
    @Subscribe
    public void onEvent(PostCommentView.EventMessage message) {
        String myUserId = LoginHelper.getValue(getContext(), "user_id");
        if (message.reply_id.equals(myUserId)) {
            replyToName = "";
            replyToId = "";
        } else {
            input_send_edittext.setHint(getContext().getString(R.string.replay_to, message.reply_name));
            replyToName = message.reply_name;
            replyToId = message.reply_id;
            input_send_edittext.requestFocus();
            SoftInputUtils.showSoftInput(getContext(), input_send_edittext);
        }
    }

    /**
     * Guards against overlapping like requests; cleared in both callbacks.
     */
    boolean likingPost = false;

    @Subscribe
    public void onEvent(PostHeaderItem post) {
        String ownerId = LoginHelper.getValue(getContext(), "user_id");
        if (likingPost == false) {
            likingPost = true;
            String id = String.valueOf(postId);
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("user_id", ownerId);
            Request.Builder builder = new Request.Builder()
                    .url(HttpUrl.parse("https://api.club.example/lboard/post/like"))
                    .post(HttpClient.buildFormBody(params));
            HttpClient.send(builder.build(), new NetCallback<Object>() {
                @Override
                public void onTaskSucc(Object o) {
                    likingPost = false;
                    handler.obtainMessage(3106).sendToTarget();
                }

                @Override
                public void onTaskError(NetError error) {
                    likingPost = false;
                }
            });
        }

    }

    /**
     * On success, removes the row at event.pos and lowers the header's count; a failure shows an
     * error toast.
     */
    @Subscribe
    public void onEvent(PostCommentView.EventDelete event) {
        if (event.succ) {
            try {
                PostCommentItem tmp = new PostCommentItem();
                tmp.setId(Long.valueOf(event.commentId));
                // A position outside items throws before the count changes; the catch prints it
                // and leaves the list and count as they were.
                items.remove(event.pos);
                postHeader.setComment_count(postHeader.getComment_count() - 1);
                // The adapter refresh is posted to the handler rather than run from the event
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getActivity(), R.string.error_no);
        }
    }


    /**
     * 用户登录事件状态改变-刷新点赞状态
     */
    @Override
    @Subscribe
    public void onEventMainThread(OnEventBusInterface.LoginEvent event) {
        // Recomputes the liked flag for the new login state, then redraws only the header row
        // through the handler.
        refreshLikedState();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(0);
            }
        });
    }


    /**
     * Any open delete dialog is dismissed first, so only one confirmation shows at a time.
     */
    @Subscribe
    public void onEvent(PostCommentHeader.DeletePostEventMessage message) {
        if (null != deleteDialog) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        TipsDialog.Builder config = new TipsDialog.Builder();
        config.setTitle(getString(R.string.tips_title));
        config.setContent(getString(R.string.tips_delete_post_confirm));
        config.setConfirmText(getString(R.string.dialog_ok));
        config.setCancelText(getString(R.string.cancel));

        deleteDialog = new TipsDialog(getActivity(), R.style.CommonDialogStyle, config);
        deleteDialog.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                // Sends the delete with the stored token. Success toasts, posts a type 4 refresh
                // event and finishes the host activity.
                String url = "https://api.club.example/lboard/post/delete";

                Map<String, String> params = new HashMap<>();
                String postIdStr = String.valueOf(postId);
                params.put("id", postIdStr);
                params.put("token", LoginHelper.getValue(getActivity(), "user_token"));
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .post(HttpClient.buildFormBody(params));
                HttpClient.send(builder.build(), new NetCallback<Object>() {
                    @Override
                    public void onTaskSucc(Object o) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getActivity(), R.string.del_post_succ);
                                RefreshGraphicPostEvent event = new RefreshGraphicPostEvent(postId, 4);
                                EventBus.getDefault().post(event);
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onTaskError(final NetError error) {
                        super.onTaskError(error);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Error code 10005 logs the user out and opens login; any other
                                // error shows a delete-failure toast.
                                if (10005 == error.getErrorCode()) {
                                    ToastUtils.show(getActivity(), R.string.token_timeout_relogin_please);
                                    try {
                                        LoginHelper.logout(getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    LoginActivity.start(getContext());
                                } else {
                                    ToastUtils.show(getActivity(), R.string.del_post_error);
                                }
                            }
                        });
                    }
                });

                // Both dialogs are closed right after the request is sent, without waiting for its
                // result.
                if (null != banTipsDialog) {
                    banTipsDialog.dismiss();
                    banTipsDialog = null;
                }
                if (null != deleteDialog) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            }

            @Override
            public void onCancel() {
                if (null != banTipsDialog) {
                    banTipsDialog.dismiss();
                    banTipsDialog = null;
                }
                if (null != deleteDialog) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            }
        });
        deleteDialog.setCancelable(false);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }


    /**
     * Dispatches the send button, mask and share icon clicks.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_comment_send) {
            boolean hasLogin = LoginHelper.isLoggedIn(getActivity());
            // Guests are sent to login with the keyboard hidden, and nothing is sent.
            if (!hasLogin) {
                SoftInputUtils.hideSoftInput(getActivity());
                LoginActivity.start(getActivity());
            }
            if (!hasLogin) return;

            String content = input_send_edittext.getText().toString();
            // Empty or whitespace-only content only hides the keyboard.
            if (content.equals("") || content.trim().equals("")) {
                SoftInputUtils.hideSoftInput(getActivity());
                return;
            }

            String ownerId = LoginHelper.getValue(getContext(), "user_id");
            String postIdTmp = String.valueOf(postId);
            String replyId = replyToId;
            // sendingComment blocks a second send until either callback clears it.
            if (sendingComment == false) {
                sendingComment = true;
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postIdTmp);
                params.put("owner_id", ownerId);
                // reply_id is sent only when a reply target is set.
                if (!TextUtils.isEmpty(replyId)) params.put("reply_id", replyId);
                params.put("content", content);
                params.put("token", LoginHelper.getValue(getActivity(), "user_token"));
                if (!TextUtils.isEmpty("https://api.club.example/lboard/comment/add")) {
                    // pendingComment holds a local copy of the comment, filled from stored user
                    // data and the current time, plus the reply target when there is one.
                    pendingComment = new PostCommentItem();
                    pendingComment.setContent(content);
                    pendingComment.setOwner_id(LoginHelper.getValue(getContext(), "user_id"));
                    pendingComment.setOwner_avatar(LoginHelper.getValue(getContext(), "user_avatar"));
                    pendingComment.setOwner_name(LoginHelper.getValue(getContext(), "user_name"));
                    pendingComment.setCreated_at(new Date().getTime());
                    if (!TextUtils.isEmpty(replyId)) {
                        pendingComment.setReply_id(replyId);
                        pendingComment.setReply_name(replyToName);
                    }

                    Request.Builder builder = new Request.Builder()
                            .url(HttpUrl.parse("https://api.club.example/lboard/comment/add"))
                            .post(HttpClient.buildFormBody(params));
                    HttpClient.send(builder.build(), new NetCallback<Object>() {
                        @Override
                        public void onTaskSucc(Object o) {
                            sendingComment = false;
                            handler.obtainMessage(3102).sendToTarget();
                        }

                        @Override
                        public void onTaskError(final NetError error) {
                            int errorCode = error.getErrorCode();
                            String msg = error.getErrorMessage();
                            sendingComment = false;
                            // Error 20001 with a message containing the ban key opens the ban
                            // dialog; 10005 logs out and opens login; anything else sends 3103.
                            if (errorCode == 20001 &&
                                    !TextUtils.isEmpty(msg) &&
                                    msg.contains(getResources().getString(R.string.user_is_banned_key))) {
                                handler.obtainMessage(4, msg).sendToTarget();
                            } else if (10005 == errorCode) {
                                //登录过期
                                ToastUtils.show(getActivity(), R.string.token_timeout_relogin_please);
                                try {
                                    LoginHelper.logout(getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LoginActivity.start(getContext());
                            } else {
                                handler.obtainMessage(3103).sendToTarget();
                            }
                        }

                        @Override
                        public void onTaskError(int errorCode) {
                            sendingComment = false;
                            if (10005 == errorCode) {
                                ToastUtils.show(getActivity(), R.string.token_timeout_relogin_please);
                                try {
                                    LoginHelper.logout(getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LoginActivity.start(getContext());
                            } else {
                                handler.obtainMessage(3103).sendToTarget();
                            }
                        }
                    });

                }
            }

        } else if (v.getId() == R.id.view_mask) {
            // Collapses the input at once instead of waiting for the keyboard listener, and drops
            // the reply target when the field is blank.
            SoftInputUtils.hideSoftInput(getActivity());
            updateInputMode(false);
            if (input_send_edittext.getText().toString().trim().isEmpty()) {
                input_send_edittext.setHint(getString(R.string.chat_edittext_hint));
                replyToName = "";
                replyToId = "";
            }
        } else if (v.getId() == R.id.iv_bottom_share) {
            // Fills the share fields from the loaded header; a post without an image falls back to
            // a fixed default icon address.
            final PostHeaderItem item = postHeader;
            shareActivity = getActivity();
            shareTitle = getString(R.string.club_name);
            shareContent = item.getContent();
            shareImage = TextUtils.isEmpty(item.getImage()) ? "http://static.share-icons.example/stock/icons/logo.png" : item.getImage();
            try {
                shareUrl = String.format("http://m.club.example/post/detail/%d", item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            shareDialog = new ShareDialog(shareActivity, new ShareDialog.ShareListener() {
                @Override
                public void onShare(String platformName) {
                    // QQ and QZone get the app name as title and shareTitle as text; other
                    // platforms get shareTitle and the post content.
                    if (QZone.NAME.equals(platformName) || QQ.NAME.equals(platformName)) {
                        ShareManager.share(shareActivity
                                , shareActivity.getString(R.string.app_name)
                                , shareTitle
                                , shareUrl
                                , shareImage
                                , platformName
                                , "");
                    } else {
                        ShareManager.share(getActivity()
                                , shareTitle
                                , shareContent
                                , shareUrl
                                , shareImage
                                , platformName
                                , "");
                    }

                }
            });
            shareDialog.show();
        }
    }


    /**
     * Share parameters are set on each share click and read later by the dialog's onShare
     * callback.
     */
    protected String shareTitle;
    protected String shareContent;
    protected String shareImage;
    protected String shareUrl;
    private ShareDialog shareDialog;
    Activity shareActivity;


    /**
     * 0 before any load, 2 while the detail request is pending, 1 after it succeeds, 3 after it
     * fails.
     */
    private int loadState = 0;
    private boolean timeRecorded = false;
    private long requestStartTime;
    /**
     * true for refreshes and paging, false after sending a comment; the 2102 handler scrolls to
     * the newest comment only when it is false.
     */
    private boolean commentsReloaded = true;
    PostCommentItem pendingComment = null;
    boolean sendingComment = false;

    /**
     * Current reply target; empty means a plain comment. It is set by the comment-tap event and
     * reset after a send or when the mask is tapped with an empty field.
     */
    private String replyToName = "";
    private String replyToId = "";
    /**
     * Dialog references are cleared to null whenever they are dismissed, so null checks tell
     * whether one is open.
     */
    TipsDialogForTopic banTipsDialog;
    TipsDialog deleteDialog;

    /**
     * Only the first call on a fragment instance sets timeRecorded; later calls do nothing.
     */
    private void markTimeRecordedOnce() {
        if (!timeRecorded) {
            System.currentTimeMillis();
            timeRecorded = true;
        }
    }


}
