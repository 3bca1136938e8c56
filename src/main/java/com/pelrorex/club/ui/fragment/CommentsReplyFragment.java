/*
 * Shows one comment and its replies. A detail request fills a single header item, and on success a
 * replies request pages in sub-comments 20 at a time into a shared items list that the
 * RecyclerView adapter shows. Network callbacks mostly post what-codes to a weak handler, and
 * handlerCallback then updates the list, the state view and the counters. EventBus events from the
 * row views drive reply targeting, likes and deletes. The bottom input sends replies and expands
 * or collapses with the soft keyboard. The flags isLoading, hasMore, isFirstPage, isSending and
 * isLiking are shared by these paths and decide which branch each callback takes.
 */
package com.pelrorex.club.ui.fragment;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.DeviceHelper;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.bean.LikedUser;
import com.pelrorex.club.ui.dialog.TipsDialog;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.pelrorex.club.ui.listener.RefreshGraphicPostEvent;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.cache.TopicDetailStore;
import com.pelrorex.club.ui.parser.CommentParser;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.share.ShareDialog;
import com.pelrorex.club.ui.share.ShareManager;
import com.pelrorex.club.ui.topic.BaseRecyclerFragment;
import com.pelrorex.club.ui.topic.bean.LoadViewEntity;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;
import com.pelrorex.club.ui.topic.bean.PostHeaderItem;
import com.pelrorex.club.ui.topic.view.LoadMoreView;
import com.pelrorex.club.ui.topic.view.PostCommentHeader;
import com.pelrorex.club.ui.topic.view.PostCommentView;
import com.pelrorex.club.ui.error.ShareHelper;
import com.pelrorex.club.ui.keyboard.KeyboardWatcher;
import com.pelrorex.club.ui.keyboard.OnKeyboardVisibilityListener;
import com.pelrorex.club.ui.keyboard.SoftInputUtils;
import com.pelrorex.club.ui.view.MultiStateView;

import io.nlopez.smartadapters.SmartAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论回复页
 */
public class CommentsReplyFragment extends BaseRecyclerFragment
        implements IHandlerMessage, OnEventBusInterface.OnLoginListener {

    /**
     * Views are filled by ButterKnife.bind in onCreateView and again in onViewCreated, so none of
     * these fields can be used before onCreateView has run.
     */
    @BindView(R.id.layoutContainer)
    RelativeLayout layoutContainer;
    @BindView(R.id.layout_bototm_opt)
    RelativeLayout layout_bototm_opt;
    @BindView(R.id.input_send_edittext)
    EditText input_send_edittext;
    @BindView(R.id.tv_comment_send)
    TextView tv_comment_send;
    @BindView(R.id.layout_bototm_edit)
    LinearLayout layout_bototm_edit;
    /**
     * Dimming overlay that is visible only while the input is expanded. setInputMode toggles it,
     * the keyboard listener fades its alpha in, and clicking it collapses the input.
     */
    @BindView(R.id.view_mask)
    View view_mask;
    /**
     * Container of the input bar. setInputMode swaps its background, and the keyboard listener
     * animates its scale when the keyboard opens.
     */
    @BindView(R.id.chatInputLayout)
    RelativeLayout chatInputLayout;

    /**
     * onActivityCreated reads these arguments: postId, type, refTitle, allCommentCount,
     * needNewActivity and showKeyboard.
     */
    public static CommentsReplyFragment newInstance(Bundle bundle) {
        CommentsReplyFragment fragment = new CommentsReplyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created in onActivityCreated. Every result from the network paths is routed through it as a
     * what-code, so it must exist before any request starts.
     */
    WeakMessageHandler<CommentsReplyFragment> handler;

    /**
     * A single header object. bindHeader fills it in place, and items keeps it at index 0 whenever
     * the list is rebuilt. It is null after a failed detail parse or a non-success errno.
     */
    PostHeaderItem headerItem;

    /**
     * Id of the shown comment. Every request sends it as comment_id, and it is also the key for
     * likes recorded locally.
     */
    long postId = 0l;
    /**
     * Set to 2 when the first load starts, to 1 after the detail loads and to 3 after a failed
     * detail load. These values decide when markViewed runs.
     */
    private int pageState = 0;
    private boolean hasMarkedViewed = false;
    private String type = "";

    private String refTitle = "";
    private String refOrigUrl = "";
    /**
     * Total count shown by the header. It is seeded from the arguments for non-post types and
     * overwritten by comments_count from the detail response.
     */
    int allCommentCount = 0;

    private boolean needNewActivity = false;

    /**
     * When false, the next 2102 scrolls to position 1 so that a just-sent reply is visible.
     * loadMore and the 3104 path set it back to true.
     */
    private boolean isFirstPage = true;

    /**
     * Reply built locally at send time. It is handed to other screens in the refresh event once
     * the server accepts the send.
     */
    PostCommentItem pendingComment = null;

    /**
     * Kept across ban messages so that only one ban dialog exists at a time. It is cleared when
     * the dialog is confirmed.
     */
    TipsDialogForTopic topicBannedDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_comments, container, false);
        // A negative top margin equal to the status bar height pulls the container up under the
        // status bar. It is set before the view is returned and laid out.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.findViewById(R.id.layout_container).getLayoutParams();
        param.setMargins(0,-(AppUtil.getStatusBarHeight(getActivity())), 0, 0);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // This registration is paired with the unregister in onDestroyView, so events only arrive
        // while the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handler = new WeakMessageHandler<>(this);

        if (getArguments() != null) {
            postId = getArguments().getLong("postId", 0l);
            type = getArguments().getString("type", "");
            // refTitle and allCommentCount are read only for types other than post. For post they
            // keep their empty and zero defaults until the detail response arrives.
            if (!TextUtils.equals(type, "post")) {
                refTitle = getArguments().getString("refTitle", "");
                allCommentCount = getArguments().getInt("allCommentCount", 0);
            }
            needNewActivity = getArguments().getBoolean("needNewActivity", false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each class in items maps to its own row view: the header item to the header view, each
        // reply to a comment view, and the load entity to the load-more view.
        adapter = SmartAdapter.empty()
                .map(PostHeaderItem.class, PostCommentHeader.class)
                .map(PostCommentItem.class, PostCommentView.class)
                .map(LoadViewEntity.class, LoadMoreView.class)
                .into(recyclerView);
        adapter.setAutoDataSetChanged(true);
        swipeRefreshLayout.setEnabled(true);

        initRefresh();

        initLoadMore(layoutManager);


        tv_comment_send.setBackgroundResource(R.drawable.shape_chat_send_btn_bg);
        tv_comment_send.setTextColor(getActivity().getResources().getColor(R.color._444444));

        input_send_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button looks active only while the input holds text. Clearing the input
                // with setText(null) also runs this watcher and restores the idle style.
                if (!TextUtils.isEmpty(input_send_edittext.getText())) {
                    tv_comment_send.setBackgroundResource(R.drawable.shape_reply_comment_red_bg);
                    tv_comment_send.setTextColor(getActivity().getResources().getColor(R.color.ffffff));
                } else {
                    tv_comment_send.setBackgroundResource(R.drawable.shape_chat_send_btn_bg);
                    tv_comment_send.setTextColor(getActivity().getResources().getColor(R.color._444444));
                }
            }
        });

        // The state view starts in state 3 until the first result arrives. The error-tap retry
        // reloads the detail, and a successful detail load then reloads the replies.
        multiStateView.setViewState(3);
        multiStateView.setOnErrorTapListener(new MultiStateView.OnErrorTapListener() {
            @Override
            public void onErrorLoad() {
                loadPostDetail();
            }
        });

        // Only a connected start creates the items list, records the start time, sets pageState to
        // 2 and requests the detail. Without a network no request is sent and the state view shows
        // state 1.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            items = new ArrayList<Object>();
            startTime = System.currentTimeMillis();
            pageState = 2;
            loadPostDetail();
        } else {
            multiStateView.setViewState(1);
        }

        input_send_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Keyboard changes are ignored while the fragment is paused. When the keyboard opens, the
        // input expands and two 400 ms linear animations run together.
        KeyboardWatcher.watchKeyboard(getActivity(), new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean open) {
                if (!isPaused) {
                    setInputMode(open);
                    if (open) {
                        // Eight keyframes give seven equal steps of about 57 ms each. The bar
                        // grows to 1.15, shrinks to 0.95 and settles at 1.0.
                        final ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(),
                                0.925f, 1.0f, 1.075f, 1.15f, 1.075f, 1.0f, 0.95f, 1.0f);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                chatInputLayout.setScaleX((Float) animation.getAnimatedValue());
                                chatInputLayout.setScaleY((Float) animation.getAnimatedValue());
                            }
                        });
                        valueAnimator.setDuration(400);
                        valueAnimator.start();

                        // The mask fades from 0.3 to 1.0 alpha in four steps of 100 ms each.
                        final ValueAnimator valueAnimator2 = ValueAnimator.ofObject(new FloatEvaluator(),
                                0.3f, 0.5f, 0.7f, 0.9f, 1.0f);
                        valueAnimator2.setInterpolator(new LinearInterpolator());
                        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                view_mask.setAlpha((Float) animation.getAnimatedValue());
                            }
                        });
                        valueAnimator2.setDuration(400);
                        valueAnimator2.start();
                    }
                }
            }
        });

        // Both views route to onClick below, which branches on the clicked view's id.
        tv_comment_send.setOnClickListener(this);
        view_mask.setOnClickListener(this);

        // When showKeyboard is set, focus and the keyboard are requested 300 ms later rather than
        // at once, after the rest of this setup has run.
        if (getArguments() != null && getArguments().getBoolean("showKeyboard", false)) {
            input_send_edittext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input_send_edittext.requestFocus();
                    SoftInputUtils.showSoftInput(getActivity(), input_send_edittext);
                }
            }, 300);
        }
    }

    @Override
    protected final void refreshData() {
        // Resets both paging flags and reloads the detail. Once the detail arrives, 3104 calls
        // loadComments, so the replies reload as a fresh first page.
        isLoading = false;
        hasMore = false;
        loadPostDetail();
    }

    @Override
    protected void loadMore() {

        // isLoading is set before the end check, so it stays true even when no request follows.
        isLoading = true;

        // hasMore true here means the end was already reached (2106 sets it), so only the
        // no-more-data toast is shown.
        if (hasMore) {
            ToastUtils.show(getActivity(), R.string.no_more_data);
            return;
        }

        // The load view is appended and scrolled into view while the request waits. loadComments
        // then reads the row second from the end as the last reply.
        adapter.addItem(loadViewEntity);
        recyclerView.scrollToPosition(items.size());

        // Runs after 600 ms on the handler. Setting isFirstPage to true keeps 2102 from scrolling
        // back to the first reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstPage = true;
                loadComments();
            }
        }, 600);
    }

    /**
     * Set in onPause and cleared in onResume. The keyboard watcher checks it before reacting.
     */
    boolean isPaused;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDestroyView() {
        // A pageState still at 2 means neither 3104 nor 3105 arrived before the view was torn
        // down.
        if (pageState == 2) {
            markViewed();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 加载数据
     */
    final void loadPostDetail() {
        // Requests the comment detail. The response is parsed in onLoadFinish and passed to the
        // handler as 3104 on success or 3105 on error.
        String commentId = String.valueOf(postId);


        Map<String, String> params = new HashMap<>();
        params.put("comment_id", commentId);
        String mUrl;
        mUrl = "https://api.club.example/lcomment/detail";

        if (TextUtils.isEmpty(mUrl)) {
            handler.obtainMessage(3105).sendToTarget();
            return;
        }

        NetCallback netCallback = new NetCallback() {
            @Override
            public BaseNet<PostHeaderItem> onLoadFinish(String result) throws Exception {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only errno 10000 is read as success. Any other errno, and any parse
                    // exception, sets headerItem to null.
                    if (object.has("errno") && object.getInt("errno") == 10000) {
                        JSONObject body = object.getJSONObject("data").getJSONObject("body");
                        JSONObject data = body.getJSONObject("comment");

                        // comments_count is optional. When it is absent, allCommentCount keeps the
                        // value taken from the arguments.
                        if (body.has("comments_count")) {
                            allCommentCount = body.getInt("comments_count");
                        }

                        CommentPostBean commentBean = CommentParser.parseComment(data);

                        bindHeader(commentBean);
                    } else {
                        headerItem = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    headerItem = null;
                }


                BaseNet<PostHeaderItem> net = new BaseNet<PostHeaderItem>();
                // headerItem is non-null here exactly when the parse above succeeded, so it alone
                // decides between errno -2 and 10000.
                if (headerItem == null) {
                    net.setErrno(-2);
                } else {
                    net.setErrno(10000);
                    net.setData(headerItem);
                }

                return net;
            }

            @Override
            public void onTaskSucc(Object result) {
                // The like flag is set before 3104 is posted, so the notifyItemChanged(0) there
                // redraws the header with it.
                refreshLikeState();
                handler.obtainMessage(3104).sendToTarget();
            }

            @Override
            public void onTaskError(NetError error) {
                handler.obtainMessage(3105).sendToTarget();
            }
        };

        HttpClient.enqueue(HttpClient.buildGetRequest(mUrl, params), netCallback);
    }

    @Override
    protected void reload() {
        super.reload();
        loadPostDetail();
    }

    /**
     * 回调处理
     */
    @Override
    public void handlerCallback(Message msg) {
        // Runs on the handler's thread for each what-code posted by the detail, replies, like,
        // send and ban paths.
        switch (msg.what) {
            // Detail loaded: redraws the header row, marks the page viewed once and starts the
            // first replies page.
            case 3104:
                adapter.notifyItemChanged(0);

                pageState = 1;
                markViewed();

                isFirstPage = true;
                loadComments();
                break;
            case 3105:
                // 展示错误提示
                finishLoading();

                multiStateView.setViewState(2);
                multiStateView.setEmptyViewText(getResources().getString(R.string.content_not_found), R.drawable.ic_content_empty);

                Toast.makeText(getContext(), "内容不存在", Toast.LENGTH_SHORT).show();

                // The first failure only records pageState 3. A second failure on the same page
                // calls markViewed.
                if (pageState == 3) {
                    markViewed();
                } else {
                    pageState = 3;
                }
                break;
            // A non-empty replies page. items now holds the header plus the replies, so the
            // adapter is given the whole list.
            case 2102:
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                multiStateView.setViewState(0);

                // Scrolls only after a reply was sent (3102 sets isFirstPage to false) and when
                // the header plus at least two more rows exist. With three rows, for example, it
                // scrolls to position 1, the first reply.
                if (!isFirstPage && items.size() > 2) {
                    recyclerView.smoothScrollToPosition(1);
                }
                finishLoading();
                break;

            // Reached on an empty page, on a replies error while a header exists, or when paging
            // has already ended.
            case 2106:
                if (hasMore) {
                    finishLoading();
                    return;
                }

                if (!isLoading) {
                    // On a refresh, an empty list still gets the header, so the comment itself
                    // shows without replies.
                    if (items.size() == 0) {
                        items.add(headerItem);
                    }
                } else {
                    // While paging, an empty list goes to state 2. Otherwise hasMore becomes true,
                    // which stops paging until refreshData clears it.
                    if (items.size() == 0) {
                        multiStateView.setViewState(2);
                    } else {
                        hasMore = true;
                    }
                }

                finishLoading();
                adapter.setItems(items);
                multiStateView.setViewState(0);
                break;
            // The replies request failed with no header. An empty list shows state 1 so the user
            // can retry; a filled list keeps its rows and only shows a toast.
            case 2008:
                finishLoading();
                if (items.size() == 0) {
                    multiStateView.setViewState(1);
                } else {
                    ToastUtils.show(getActivity(), R.string.fail_to_load);
                }
                break;
            case 3102:
                SoftInputUtils.hideSoftInput(getActivity());

                // Reply accepted: the header's reply count is raised locally rather than by
                // reloading the detail, and then the replies list reloads.
                headerItem.setComment_count(headerItem.getComment_count() + 1);
                isFirstPage = false;

                // 统计
                BaofengStatistics.onUmengEvent(getContext(), "replysuss");

                // loadComments runs with whatever isLoading currently holds. After a refresh it is
                // false, so the list is rebuilt starting from the header.
                loadComments();

                // setText(null) leaves the field empty, so the hint and the reply target reset
                // here after every accepted send.
                input_send_edittext.setText(null);
                if (input_send_edittext.getText().toString().trim().isEmpty()) {
                    input_send_edittext.setHint(getString(R.string.chat_edittext_hint));
                    replyToName = "";
                    replyToId = "";
                }

                // Code 2 tells listening screens that a reply was added, and the event carries the
                // locally built pendingComment.
                RefreshGraphicPostEvent event = new RefreshGraphicPostEvent(postId, 2, type);
                event.setPostCommentItem(pendingComment);
                EventBus.getDefault().post(event);
                break;

            case 3103:
                // 展示错误提示
                SoftInputUtils.hideSoftInput(getActivity());
                input_send_edittext.setText(null);
                Toast.makeText(getContext(), getString(R.string.comment_send_fail), android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 3106:
                // 未登录时缓存已点赞id
                if (!LoginHelper.isLoggedIn(getContext())) {
                    // Likes recorded here are read back by refreshLikeState through
                    // ShareHelper.isLiked while the user is logged out.
                    ShareHelper.markLiked(postId);
                    TopicDetailStore.getInstance(getContext()).addTopicDetail(postId, "unknown");
                }

                BaofengStatistics.onUmengEvent(getContext(), "likesuss");

                // refreshData reloads the detail so the header shows the server's like list. Code
                // 1 then goes to other screens.
                refreshData();

                EventBus.getDefault().post(new RefreshGraphicPostEvent(postId, 1, type));
                break;

            case 3017:
                // 展示已点赞提示
                ToastUtils.show(getActivity(), getActivity().getString(R.string.has_liked_tips));
                // 未登录时缓存已点赞id
                if (!LoginHelper.isLoggedIn(getContext())) {
                    ShareHelper.markLiked(postId);
                    TopicDetailStore.getInstance(getContext()).addTopicDetail(postId, "unknown");
                }

                BaofengStatistics.onUmengEvent(getContext(), "likesuss");

                // 刷新点赞列表
                refreshData();

                EventBus.getDefault().post(new RefreshGraphicPostEvent(postId, 5, type));
                break;

            case 4:
                // Ban message from the send path; msg.obj carries the server's error text. An
                // empty text picks the topic-ban wording, while any other text is shown as detail
                // under the global-ban wording.
                String errorMsg = String.valueOf(msg.obj);
                TipsDialogForTopic.Builder tipsBannedBuilder = new TipsDialogForTopic.Builder();

                if (TextUtils.isEmpty(errorMsg)) {
                    String contentTips = getResources().getString(R.string.user_is_banned_in_topic);
                    tipsBannedBuilder.setContent(contentTips);
                } else {
                    String contentTips = getResources().getString(R.string.user_is_banned_anywhere);
                    tipsBannedBuilder.setContent(contentTips);

                    tipsBannedBuilder.setDetail(errorMsg);
                }

                tipsBannedBuilder.setConfirmText(getResources().getString(R.string.OK));

                tipsBannedBuilder.hideTitle();
                tipsBannedBuilder.hideCancelButton();
                tipsBannedBuilder.setIcon(R.drawable.icon_create_topic_failed);
                // An existing dialog is reused as first built, so a builder made for a later
                // message is not applied to it.
                if (topicBannedDialog == null) {
                    topicBannedDialog = new TipsDialogForTopic(getActivity(), R.style.CommonDialogStyle, tipsBannedBuilder);
                }
                // Confirming closes this dialog and any open delete dialog, and clears both
                // references so new ones are built next time.
                topicBannedDialog.setOnConfirmListener(new TipsDialogForTopic.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (topicBannedDialog != null) {
                            topicBannedDialog.dismiss();
                            topicBannedDialog = null;
                        }
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    }
                });
                topicBannedDialog.setCancelable(false);
                topicBannedDialog.setCanceledOnTouchOutside(false);
                topicBannedDialog.show();
                break;
        }
    }


    /**
     * 帖子头部显示
     */
    private void bindHeader(CommentPostBean bean) {
        // Fills headerItem in place from the parsed comment and creates it only on first use, so
        // the object already at index 0 of items keeps being shown.
        if (headerItem == null) {
            headerItem = new PostHeaderItem(false);
        }

        refOrigUrl = bean.getRef_orig_url();
        
        // The header keeps two counts. comment_count is this comment's reply count, which 3102 and
        // deletes also adjust locally; count is allCommentCount.
        headerItem.setComment_count(bean.getSubcomments_count());
        headerItem.setContent(bean.getContent());
        headerItem.setCount(allCommentCount);
        // The comment's time is in seconds; the header shows milliseconds.
        headerItem.setCreated_at(bean.getCreated_at() * 1000L);
        headerItem.setIcon(bean.getIcon());
        headerItem.setId(bean.getId());
        headerItem.setImage(bean.getImage());
        headerItem.setLikes_json(bean.getComment_likes());
        headerItem.setLikes(bean.getLikes_count());
        headerItem.setNickname(bean.getNickname());
        headerItem.setThread_id(bean.getRef_id());
        // An empty ref title from the server falls back to the refTitle argument.
        if (TextUtils.isEmpty(bean.getRef_title())) {
            headerItem.setThread_title(refTitle);
        } else {
            headerItem.setThread_title(bean.getRef_title());
        }
        headerItem.setUser_id(bean.getUser_id());

        // Parses the likes JSON with Gson. A parse failure is printed and skipped, and the fields
        // set below are applied either way.
        try {
            ArrayList<LikedUser> likedUsers = new Gson().fromJson(headerItem.getLikes_json(), new TypeToken<List<LikedUser>>() {
            }.getType());
            for (LikedUser likedUser : likedUsers) {
                if (likedUser != null) {
                    TextUtils.equals(likedUser.getUser_id(), LoginHelper.getValue(getContext(), "user_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // needNewActivity and type come from the arguments and are passed on to the header view.
        headerItem.setNeedNewActivity(needNewActivity);
        headerItem.setPostType(type);
    }

    /**
     * 根据点赞列表判断当前用户是否点过赞
     */
    final void refreshLikeState() {
        // Does nothing while there is no header, for example after a failed detail load.
        if (headerItem != null) {
            if (LoginHelper.isLoggedIn(getContext())) {
                String likes_json = headerItem.getLikes_json();
                try {
                    List<LikedUser> lst = new ArrayList<>();
                    // The JSON is parsed only when it is longer than three characters and starts
                    // with a bracket. An empty array "[]" has length 2, so the list stays empty
                    // and the flag ends up false.
                    if (null != likes_json && likes_json.length() > 3 && likes_json.startsWith("[")) {
                        ItemParser.parseLikedUsers(lst, new JSONArray(likes_json));
                    }

                    boolean isLiked = false;

                    String userId = LoginHelper.getValue(getContext(), "user_id");

                    // The first liked user whose id equals the logged-in user id sets the flag. A
                    // parsed entry with a null id throws; the catch then skips setLiked and the
                    // previous flag remains.
                    for (LikedUser liked : lst) {
                        if (liked.getUser_id().equals(userId)) {
                            isLiked = true;
                            break;
                        }
                    }

                    headerItem.setLiked(isLiked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 未登录时，已点赞id的合集
                Logger.d("1234", "" + ShareHelper.isLiked(getContext(), postId));
                // When logged out, the flag comes from the likes recorded locally by 3106 and
                // 3017.
                headerItem.setLiked(ShareHelper.isLiked(getContext(), postId));
            }
        }
    }

    /**
     * 最新回复
     */
    private void loadComments() {
        // Requests one page of replies for the comment. The same callback serves both refresh and
        // paging, and isLoading tells them apart.
        String commentId = String.valueOf(postId);


        Map<String, String> params = new HashMap<>();
        params.put("comment_id", commentId);
        // 一次取20条
        params.put("limit", "20");


        String mUrl;
        mUrl = "https://api.club.example/lcomment/detail/list";

        // While paging with more than two rows, the row second from the end (just before the load
        // view) is read as the last reply, and its key is sent with the request. If that row is
        // not a reply, the cast fails and the request is dropped.
        if (isLoading) {
            if (items.size() > 2) {
                try {
                    PostCommentItem mItem = (PostCommentItem) items.get(items.size() - 2);
                    params.put("key", mItem.getKey());
                } catch (Exception e) {
                    return;
                }
            }

            // Paging has already ended, so no request is sent; 2106 just finishes the loading.
            if (hasMore) {
                handler.obtainMessage(2106).sendToTarget();
                return;
            }
        }

        NetCallback netCallback = new NetCallback() {
            @Override
            public BaseNet<List<PostCommentItem>> onLoadFinish(String result) throws Exception {
                List<PostCommentItem> moreItems = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("errno") && object.getInt("errno") == 10000) {
                        JSONObject body = object.getJSONObject("data").getJSONObject("body");
                        JSONArray array = body.getJSONArray("subcomments");
                        moreItems = CommentParser.parseSubComments(array);

                        // An empty page leaves items unchanged.
                        if (moreItems.size() != 0) {
                            for (PostCommentItem postCommentItem : moreItems) {
                                postCommentItem.setType(type);
                            }

                            // Paging appends to the list. Otherwise the list is rebuilt as the
                            // header followed by the replies, which replaces the items reference.
                            if (isLoading) {
                                items.addAll(moreItems);
                            } else {
                                items = new ArrayList<Object>();
                                items.add(headerItem);
                                items.addAll(moreItems);
                            }
                        }
                    } else {
                        // A non-success errno or a parse failure empties the list on refresh but
                        // keeps earlier pages while paging.
                        if (!isLoading) {
                            items.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isLoading) {
                        items.clear();
                    }
                }

                BaseNet<List<PostCommentItem>> net = new BaseNet<List<PostCommentItem>>();
                if (items.size() == 0 && headerItem == null) {
                    net.setErrno(-2);
                } else {
                    net.setErrno(10000);
                    // The page itself: empty means the end (2106), else 2102 shows the list.
                    net.setData(moreItems);
                }

                return net;
            }

            @Override
            public void onTaskSucc(Object result) {
                // This local name shadows the items field. A null or empty result posts 2106, and
                // a filled one posts 2102.
                List<PostCommentItem> items = (List<PostCommentItem>) result;
                if (items == null || items.size() == 0) {
                    handler.obtainMessage(2106).sendToTarget();
                } else {
                    handler.obtainMessage(2102).sendToTarget();
                }
            }

            @Override
            public void onTaskError(NetError error) {
                // Errors with no header go to 2008. When a header exists they end paging through
                // 2106.
                if (headerItem == null) {
                    handler.obtainMessage(2008).sendToTarget();
                } else {
                    handler.obtainMessage(2106).sendToTarget();
                }
            }
        };

        HttpClient.enqueue(HttpClient.buildGetRequest(mUrl, params), netCallback);
    }

    /**
     * Reply target set by tapping a reply row. When empty, a send replies to the comment itself.
     */
    private String replyToName = "";
    private String replyToId = "";

    /**
     * 点击条目回复回调
     */
    @Subscribe
    public void onEvent(PostCommentView.EventMessage eventMessage) {
        // Tapping one's own reply clears the target and keeps the current hint. Any other user
        // becomes the target, is named in the hint, and focus and the keyboard open.
        if (eventMessage.reply_id.equals(LoginHelper.getValue(getContext(), "user_id"))) {
            replyToName = "";
            replyToId = "";
        } else {
            input_send_edittext.setHint(getContext().getString(R.string.replay_to, eventMessage.reply_name));
            replyToName = eventMessage.reply_name;
            replyToId = eventMessage.reply_id;

            input_send_edittext.requestFocus();
            SoftInputUtils.showSoftInput(getContext(), input_send_edittext);
        }
    }

    /**
     * Blocks a second like request while one is in flight. Both callbacks clear it.
     */
    boolean isLiking = false;

    /**
     * 点击点赞后回调
     */
    @Subscribe
    public void onEvent(PostHeaderItem eventMessage) {
        // The user id is read without a login check. A null value is sent as an empty string by
        // the form loop below.
        String userId = LoginHelper.getValue(getContext(), "user_id");

        if (isLiking) {
            return;
        }
        isLiking = true;

        String commentId = String.valueOf(postId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("comment_id", String.valueOf(commentId));


        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty strings, because OkHttp's FormBody.Builder.add rejects
            // null.
            b.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        FormBody body = b.build();

        Request request = new Request.Builder()
                .url("https://api.club.example/lcomment/like")
                .post(body)
                .build();
        HttpClient.enqueue(request, new NetCallback<Object>() {
            @Override
            public void onTaskSucc(Object result) {
                isLiking = false;
                handler.obtainMessage(3106).sendToTarget();
            }

            @Override
            public void onTaskError(NetError error) {
                isLiking = false;

                // Only an error whose message equals the has-liked string becomes 3017. Any other
                // failure just clears the flag, with no message shown.
                if (error != null && !TextUtils.isEmpty(error.getErrorMessage()) && getActivity().getString(R.string.has_liked_tips).equals(error.getErrorMessage())) {
                    handler.obtainMessage(3017).sendToTarget();
                }
            }
        });
    }

    /**
     * 删除评论结果回调
     */
    @Subscribe
    public void onEvent(PostCommentView.EventDelete event) {

        // On success the row at event.pos is removed and the header count lowered by one. An
        // invalid position throws before the decrement, is printed, and leaves the count
        // unchanged.
        if (event.succ) {
            try {
                PostCommentItem item = new PostCommentItem();
                item.setId(Long.valueOf(event.commentId));
                items.remove(event.pos);
                headerItem.setComment_count(headerItem.getComment_count() - 1);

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

    @Override
    @Subscribe
    public void onEventMainThread(OnEventBusInterface.LoginEvent event) {
        // After a login the like flag is recomputed from the likes JSON, and the header row is
        // redrawn on the handler.
        refreshLikeState();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(0);
            }
        });
    }

    @Subscribe
    public void onEvent(PostCommentHeader.DeletePostEventMessage event) {
        // A fresh confirmation dialog replaces any delete dialog that is already open.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        TipsDialog.Builder builder = new TipsDialog.Builder();
        builder.setTitle(getString(R.string.tips_title));
        builder.setContent(getString(R.string.tips_delete_comment_confirm));
        builder.setConfirmText(getString(R.string.dialog_ok));
        builder.setCancelText(getString(R.string.cancel));
        deleteDialog = new TipsDialog(getActivity(), R.style.CommonDialogStyle, builder);
        deleteDialog.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                // Deletes the shown comment by postId, using the stored user id and token.
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", "" + postId);
                params.put("user_id", LoginHelper.getValue(getActivity(), "user_id"));
                params.put("token", LoginHelper.getValue(getActivity(), "user_token"));
                Request request = new Request.Builder()
                        .url("https://api.club.example/lcomment/delete")
                        .post(HttpClient.buildFormBody(params))
                        .build();

                HttpClient.enqueue(request, new NetCallback<Object>() {
                    @Override
                    public void onTaskSucc(Object result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getActivity(), R.string.del_comment_succ);

                                // Code 4 with an empty type reports the deletion, and then the
                                // host activity closes.
                                RefreshGraphicPostEvent event = new RefreshGraphicPostEvent(postId, 4, "");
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
                                // Error 10005 logs the user out and opens login. A logout failure
                                // is printed, but login still opens.
                                if (10005 == error.getErrorCode()) {
                                    ToastUtils.show(getActivity(), R.string.token_timeout_relogin_please);
                                    try {
                                        LoginHelper.logout(getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    LoginActivity.start(getContext());
                                } else {
                                    ToastUtils.show(getActivity(), R.string.del_comment_error);
                                }
                            }
                        });
                    }
                });

                // Both dialogs close as soon as the request is queued, before its result arrives.
                if (topicBannedDialog != null) {
                    topicBannedDialog.dismiss();
                    topicBannedDialog = null;
                }
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
            }

            @Override
            public void onCancel() {
                if (topicBannedDialog != null) {
                    topicBannedDialog.dismiss();
                    topicBannedDialog = null;
                }
                if (deleteDialog != null) {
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
     * These share fields are filled on each share tap by the ShareDialog listener.
     */
    private String shareTitle;//分享标题
    private String shareContent;//分享内容
    private String shareUrl;//分享链接
    private String shareImage;//分享图片
    private ShareDialog shareDialog;
    private android.app.Activity hostActivity;
    TipsDialog deleteDialog;


    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id after the base class has handled the click.
        super.onClick(v);

        if (v.getId() == R.id.tv_comment_send) {

            // 未登录时跳转登录
            boolean isNeedLogin = false;
            // Not logged in: closes the keyboard and opens login. The text stays in the field for
            // a later attempt.
            if (!LoginHelper.isLoggedIn(getActivity())) {
                SoftInputUtils.hideSoftInput(getActivity());
                LoginActivity.start(getActivity());
                isNeedLogin = true;
            }

            if (isNeedLogin) {
                return;
            }

            String inputStr = input_send_edittext.getText().toString();
            // Input that is empty or only whitespace just closes the keyboard.
            if (inputStr.equals("") || inputStr.trim().equals("")) {
                SoftInputUtils.hideSoftInput(getActivity());
                return;
            }

            String userId = LoginHelper.getValue(getContext(), "user_id");
            String commentId = String.valueOf(postId);
            String replayId = replyToId;

            // isSending blocks a second send until the success callback or either error callback
            // clears it.
            if (isSending) {
                return;
            }
            isSending = true;

            Map<String, String> params = new HashMap<>();
            params.put("comment_id", commentId);
            params.put("user_id", userId);

            // reply_id is sent only when a reply target is set.
            if (!TextUtils.isEmpty(replayId)) {
                params.put("reply_id", replayId);
            }

            params.put("content", inputStr);
            params.put("did", DeviceHelper.getInstance(getActivity()).getIMEI());

            params.put("token", LoginHelper.getValue(getActivity(), "user_token"));

            if (TextUtils.isEmpty("https://api.club.example/lcomment/subcomment/new")) {
                return;
            }
            // pendingComment mirrors the sent reply, with the current user's stored id, avatar and
            // name and the local time in milliseconds. 3102 posts it to other screens.
            pendingComment = new PostCommentItem();
            pendingComment.setContent(inputStr);
            pendingComment.setOwner_id(LoginHelper.getValue(getContext(), "user_id"));
            pendingComment.setOwner_avatar(LoginHelper.getValue(getContext(), "user_avatar"));
            pendingComment.setOwner_name(LoginHelper.getValue(getContext(), "user_name"));
            pendingComment.setCreated_at(new Date().getTime());
            if (!TextUtils.isEmpty(replayId)) {
                pendingComment.setReply_id(replayId);
                pendingComment.setReply_name(replyToName);
            }


            Request request = new Request.Builder()
                    .url(HttpUrl.parse("https://api.club.example/lcomment/subcomment/new"))
                    .post(HttpClient.buildFormBody(params))
                    .build();

            HttpClient.enqueue(request, new NetCallback<Object>() {
                @Override
                public void onTaskSucc(Object result) {
                    isSending = false;
                    handler.obtainMessage(3102).sendToTarget();
                }

                @Override
                public void onTaskError(NetError error) {
                    int errorCode = error.getErrorCode();
                    String errorMsg = error.getErrorMessage();

                    isSending = false;
                    // Error 20001 whose message contains the ban key opens the ban dialog through
                    // code 4, passing the message along. 10005 logs out and opens login, and every
                    // other error becomes 3103.
                    if (errorCode == 20001 && !TextUtils.isEmpty(errorMsg) &&
                            errorMsg.contains(getResources().getString(R.string.user_is_banned_key))) {
                        handler.obtainMessage(4, errorMsg).sendToTarget();
                    } else if (10005 == errorCode) {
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

                // Errors given as a status code follow the same split between 10005 and 3103,
                // without the ban check.
                @Override
                public void onTaskError(int statusCode) {
                    isSending = false;
                    if (10005 == statusCode) {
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
        } else if (v.getId() == R.id.view_mask) {
            // Tapping the mask collapses the input. A typed draft keeps its reply target, while an
            // empty field resets the target and the hint.
            SoftInputUtils.hideSoftInput(getActivity());
            setInputMode(false);
            if (input_send_edittext.getText().toString().trim().isEmpty()) {
                input_send_edittext.setHint(getString(R.string.chat_edittext_hint));
                replyToName = "";
                replyToId = "";
            }
        } else if (v.getId() == R.id.iv_bottom_share) {
            // Copied into a final local so the share listener uses the header as it was when
            // tapped.
            final PostHeaderItem headerItem = this.headerItem;
            hostActivity = getActivity();
            shareDialog = new ShareDialog(hostActivity, new ShareDialog.ShareListener() {
                @Override
                public void onShare(String platform) {
                    // The title is the comment content plus the suffix. The club name alone is
                    // used when the content is empty, equals the club name, or the platform is
                    // SinaWeibo.
                    if (!TextUtils.isEmpty(headerItem.getContent()) && !getString(R.string.club_name).equals(headerItem.getContent()) && !SinaWeibo.NAME.equals(platform)) {
                        if (!TextUtils.isEmpty(shareTitle) && shareTitle.contains(getString(R.string.share_title_suffix))) {
                            shareTitle = "";
                        }
                        shareTitle = headerItem.getContent() + getString(R.string.share_title_suffix);

                    } else {
                        shareTitle = getString(R.string.club_name);

                    }
                    // SinaWeibo gets the content and, when present, the comment image. Other
                    // platforms get the fixed share text and a fixed app icon.
                    shareContent = SinaWeibo.NAME.equals(platform) ? headerItem.getContent() : getString(R.string.share_content);
                    shareImage = SinaWeibo.NAME.equals(platform) && !TextUtils.isEmpty(headerItem.getImage()) ? headerItem.getImage() : "http://static.club.example/stock/icons/app.png";
                    try {
                        // A formatting failure is printed, and shareUrl keeps its previous value,
                        // which is null on the first share.
                        shareUrl = String.format("http://m.club.example/post/detail/%d", headerItem.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShareManager.share(getActivity(), shareTitle, shareContent, shareUrl, shareImage, platform, "");

                }
            });
            shareDialog.show();
        }
    }

    /**
     * Switches between two looks. Expanded: a white input 100 dp tall with margins 15/15/15/9, and
     * the mask and option bar shown. Compact: a black 32 dp bar with margins 15/8/15/8. The layout
     * params are changed in place, so requestLayout is what applies them.
     */
    private void setInputMode(boolean isInput) {
        layout_bototm_opt.setVisibility(isInput ? View.VISIBLE : View.GONE);
        chatInputLayout.setBackgroundResource(isInput ? R.color.white : R.color.black);
        input_send_edittext.setBackgroundResource(isInput ? R.drawable.shape_chat_edit_white_bg : R.drawable.shape_chat_edit_black_bg);
        ViewGroup.LayoutParams layoutParams = (input_send_edittext).getLayoutParams();
        layoutParams.height = isInput ? dpToPx(100) : dpToPx(32);
        input_send_edittext.setTextColor(getResources().getColor(isInput ? R.color._111111 : R.color.white));
        view_mask.setVisibility(isInput ? View.VISIBLE : View.GONE);
        if (isInput) {
            ((LinearLayout.LayoutParams) input_send_edittext.getLayoutParams()).setMargins(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(9));
        } else {
            ((LinearLayout.LayoutParams) input_send_edittext.getLayoutParams()).setMargins(dpToPx(15), dpToPx(8), dpToPx(15), dpToPx(8));
        }
        input_send_edittext.requestLayout();
    }

    private int dpToPx(float dp) {
        // Converts dp to pixels, rounded to the nearest pixel. At density 1.5, 15 dp gives 22.5 +
        // 0.5 = 23 px; at density 2.0, 32 dp gives 64.5, which truncates to 64.
        return ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f));
    }

    /**
     * Shared by the send click and its callbacks.
     */
    boolean isSending = false;

    /**
     * Set when the first load starts with a network connection.
     */
    private long startTime;


    /**
     * The body runs at most once per fragment: hasMarkedViewed becomes true on the first call, and
     * every later call has no effect.
     */
    private void markViewed() {
        if (!hasMarkedViewed) {
            System.currentTimeMillis();

            hasMarkedViewed = true;
        }
    }

}
