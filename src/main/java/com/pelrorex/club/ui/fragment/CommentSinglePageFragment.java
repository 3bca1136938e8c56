/*
 * Shows one topic's comment list with paging, pull-to-refresh, error and empty states, and a reply
 * box prefilled from a saved draft. initData parses the "topicSourceId" argument into refId,
 * refType and refTitle, then loadComments asks the CommentPresenter for the first 20 comments. The
 * presenter callbacks (onSuccess, onFailure, onLoadMoreAllTopics) only record paging state and
 * post messages to a WeakMessageHandler. handlerCallback then applies those messages to the
 * comments list and the adapter. onLoadMore pages forward with lastKey as a cursor, and event-bus
 * events adjust like and reply counts in place or reload the list.
 */
package com.pelrorex.club.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.CommentSystemListAdapter;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.presenter.CommentPresenter;
import com.pelrorex.club.ui.emoticon.EmojiPicKeyboard;
import com.pelrorex.club.ui.helper.DraftStore;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;
import com.pelrorex.club.ui.topic.view.PostCommentView;
import com.pelrorex.club.ui.view.xlistView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 创建描述：单独的评论细节
 *
 */
public class CommentSinglePageFragment extends BaseCommentFragment implements IHandlerMessage, CommentPresenter.CommentPostView, EmojiPicKeyboard.EmojiKeyboardListener, XListView.IXListViewListener {

    /**
     * Message codes dispatched in handlerCallback; MSG_LOAD_MORE_COMMENT and
     * MSG_LOAD_MORE_ALL_COMMENT carry a List<CommentPostBean> in msg.obj.
     */
    private static final int MSG_ERROR_LOAD_ALL_COMMENTS = 2001;
    private static final int MSG_LOAD_MORE_COMMENT = 2002;
    private static final int MSG_LOAD_MORE_ALL_COMMENT = 2004;
    private static final int MSG_DISMISS_ERROR_STATUS = 2005;
    private static final int MSG_NO_MORE_COMMENT = 2006;
    private static final int MSG_REFRESH_PARISE_STATE = 2007;
    private static final int MSG_ERROR_LOAD_COMMENTS = 2008;

    /**
     * Kept so onCreateView returns the same inflated layout on later calls; onDestroyView clears
     * it.
     */
    private View rootView;

    protected String topicSourceId;

    protected ImageView loadingView;
    protected RelativeLayout errorLayout;
    protected RelativeLayout emptyLayout;

    private TextView inputView;

    protected XListView listView;
    private CommentSystemListAdapter adapter;

    /**
     * Shown data: replaced by reference with the first page in MSG_LOAD_MORE_COMMENT, and extended
     * by MSG_LOAD_MORE_ALL_COMMENT.
     */
    protected ArrayList<CommentPostBean> comments;

    /**
     * Set from setUserVisibleHint; onViewCreated checks it because the hint can arrive before the
     * view exists.
     */
    private boolean visibleToUser;

    /**
     * hasMore is reset to true by loadComments and then overwritten by the presenter's hasNext;
     * onLoadMore stops when it is false.
     */
    private boolean hasMore;
    /**
     * Paging cursor: the key of the last comment received; onLoadMore uses it in preference to the
     * last list item's key.
     */
    private String lastKey = "";
    /**
     * Holds latestCount from onSuccess and is passed to adapter.setLatestCount each time the
     * adapter's data is set.
     */
    private int pageIndex = 0;

    private com.pelrorex.club.common.handler.WeakMessageHandler<CommentSinglePageFragment> handler;


    /**
     * Stores sourceId and location in the arguments; this class reads only "topicSourceId", in
     * showSoftInput.
     */
    public static CommentSinglePageFragment newInstance(String sourceId, String location) {
        CommentSinglePageFragment fragment = new CommentSinglePageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topicSourceId", sourceId);
        bundle.putString("location", location);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Passed to the presenter on both first-page and load-more requests.
     */
    protected String sourceType = "galleryNewsDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comments = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_match_topic, container, false);
        }
        return rootView;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_view);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_view);
        errorLayout.setOnClickListener(this);
        setErrorRootView(view.findViewById(R.id.total_layout));
        loadingView = (ImageView) view.findViewById(com.pelrorex.club.common.R.id.pb_load);
        listView = (XListView) view.findViewById(R.id.lv_topiclist_match);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        inputView = (TextView) view.findViewById(R.id.input_send_edittext);
        inputView.setOnClickListener(this);

        // A stored draft is used only if it was saved for this same topicSourceId.
        if (TextUtils.equals(topicSourceId, DraftStore.getInstance(getActivity()).getDraftSourceId())) {
            draftText = DraftStore.getInstance(getActivity()).getDraftContent();
        }

        // The box shows the draft_hint string in one colour followed by the draft in grey, and
        // commentContent is preset so sending posts the draft. For a 4-character hint and draft
        // "hi", characters 0–4 get the first colour and 4–6 get the second.
        if (!TextUtils.isEmpty(draftText)) {
            commentContent = draftText;
            String col = getContext().getString(R.string.draft_hint);
            SpannableString spanString1 = new SpannableString(col + draftText);
            spanString1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dc2814)), 0, col.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color._999999)), col.length(), (col.length() + draftText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputView.setText(spanString1);
        }

        // The hint appears only while the view's text is empty, so it does not cover a restored
        // draft.
        inputView.setHint(R.string.chat_edittext_hint);
        // Share, collect and comment-count views from the base class are hidden on this page.
        chatShareIcon.setVisibility(View.GONE);
        collectIcon.setVisibility(View.GONE);
        commentCountView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the page was already marked visible before its view existed, the page-show hook runs
        // now.
        if(visibleToUser)
            onFragmentPageShow();
    }

    @Override
    public final void initData() {
        // The handler must exist before loadComments, because the presenter callbacks post to it.
        // The adapter is built after showSoftInput because it needs refId, refType and refTitle.
        handler = new com.pelrorex.club.common.handler.WeakMessageHandler<>(this);
        showSoftInput();
        adapter = new CommentSystemListAdapter(getActivity(), refId, refType, refTitle);
        listView.setAdapter(adapter);
        showLoading();
        loadComments();
    }

    /**
     * Despite its name, this method parses topicSourceId as "<refId>_<refType>_<title>". The id
     * must contain at least two underscore-separated parts, or str[1] throws.
     */
    protected void showSoftInput() {
        topicSourceId = getArguments().getString("topicSourceId");
        String[] str = topicSourceId.split("_");
        {
            refId = str[0];
            refType = str[1];
            // The title is everything after the second separator, so it may itself contain "_".
            // For "123_news_Big_win", the offset is 3 + 4 + 2 = 9, which gives "Big_win".
            refTitle = topicSourceId.substring((refId + "").length() + refType.length() + 2, topicSourceId.length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the first page. It does nothing without a refId. When offline it shows the cached
     * comments if there are any, and otherwise shows the error state over an empty list.
     */
    private void loadComments() {
        hasMore = true;
        if (refId == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Map<String, String> allowedParams = new HashMap<>();
            allowedParams.put("ref_id", refId);
            allowedParams.put("ref_type", refType);
            Map<String, String> params = new HashMap<>();
            params.put("ref_id", refId);
            params.put("ref_type", refType);
            // The first request asks for 20 comments; onLoadMore uses the same page size.
            params.put("limit", "20");
            commentPresenter.requestComments(getActivity(), allowedParams, params, this,sourceType);
        } else {
            if (comments.size() > 0) {
                adapter.setLatestCount(pageIndex);
                adapter.setComments(comments);
                listView.restListView();
            } else {
                displayComments(comments);
                listView.restListView();
                showErrorState();
            }
        }
    }

    /**
     * Builds the post body from login values and the current commentContent. A missing pid or
     * empty content is sent as "" rather than omitted.
     */
    @Override
    public final void sendComment(String pId) {
        if (refId == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("user_id", LoginHelper.getValue(getActivity(), "user_id"));
        param.put("pid", TextUtils.isEmpty(pId) ? "" : pId);
        param.put("content", TextUtils.isEmpty(commentContent) ? "" : commentContent);
        param.put("ref_id", refId + "");
        param.put("ref_type", refType);
        param.put("ref_title",refTitle);
        param.put("token", LoginHelper.getValue(getActivity(), "user_token"));
        commentPresenter.postComment(getActivity(), param, this);
    }

    @Override
    protected final void refreshComments() {
        super.refreshComments();
        // Offline, nothing beyond the base refresh happens, so the current state views remain.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            hideStateViews();
            showLoading();
            loadComments();
        }
    }

    /**
     * Fetches the next page after the last loaded comment. When no more pages exist or no comment
     * is loaded, it only resets the list footer or returns.
     */
    @Override
    public void onLoadMore() {
        if (!hasMore) {
            listView.restListView();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ref_id", refId);
        params.put("ref_type", refType);
        params.put("limit", "20");
        if (comments == null) {
            return;
        }
        if (comments.size() == 0) {
            return;
        }
        // The element type is always CommentPostBean, so this is false only for a null last
        // element, and the call then ends.
        if (comments.get(comments.size() - 1) instanceof CommentPostBean) {
            CommentPostBean post = (CommentPostBean) comments.get(comments.size() - 1);
            // After the first load-more, lastKey is set by the handler, so the cursor follows the
            // latest page received rather than the list tail.
            if (lastKey.length() > 0) {
                params.put("key", lastKey);
            } else {
                params.put("key", post.getKey());
            }
        } else {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            commentPresenter.loadMoreComments(getContext(), params, this, true, null,sourceType);
        } else {
            ToastUtils.show(getActivity(), R.string.net_status_not_avavible);
            listView.restListView();
        }

    }

    /**
     * Pull-to-refresh reloads from the first page; hasMore is reset inside loadComments.
     */
    @Override
    public void onRefresh() {
        loadComments();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.et_topic_reply_input) {
            showEmojiPanel();//打开表情界面

        } else if (v.getId() == R.id.iv_pic_select_camera) {
            onPicSelectCamera();
        } else if (v.getId() == R.id.iv_pic_select_album) {
            openAlbumPicker();

        } else if (v.getId() == R.id.iv_emoticon_keyboard_switcher) {
            // Opens the panel first, then switches it to the keyboard after 400 ms so the panel
            // has had time to appear. The null check covers a panel that still does not exist.
            showEmojiPanel();
            // 延迟执行，等待输入面板打开
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != emoticonPanel) {
                        emoticonPanel.switchToKeyboard();
                    }
                }
            }, 400);

        } else if (v.getId() == R.id.error_view) {
            refreshComments();
        }
    }

    /**
     * Runs the presenter results on the handler's thread, so all list and view changes happen here
     * rather than in the callbacks.
     */
    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            // Both error codes are handled the same way: show whatever comments are held, reset
            // the list view and display the error state.
            case MSG_ERROR_LOAD_ALL_COMMENTS://加载评论失败
                displayComments(comments);
                listView.restListView();
                showErrorState();
                break;
            case MSG_ERROR_LOAD_COMMENTS:
                displayComments(comments);
                listView.restListView();
                showErrorState();
                break;
            // Appends a load-more page and skips items whose id matches any comment present before
            // this page. For held ids [1,2,3] and page [3,4], cou is 3 and only 4 is appended.
            // Duplicates within the page itself are not filtered. An empty page only shows a
            // toast.
            case MSG_LOAD_MORE_ALL_COMMENT:
                List<CommentPostBean> list = (List<CommentPostBean>) msg.obj;
            if (list == null || list.size() == 0) {//没有更多了
                ToastUtils.show(getActivity(), R.string.no_more_data);
            } else {
                lastKey = list.get(list.size() - 1).getKey();
                if (list != null) {
                    if (list.size() > 0) {
                        int cou = comments.size();
                        for (CommentPostBean commentItem : list) {
                            boolean isExits = false;//是否存在

                            for (int i = 0; i < cou; i++) {
                                if (comments.get(i).getId() == commentItem.getId()) {
                                    isExits = true;
                                }
                            }
                            if (!isExits) {
                                comments.add(commentItem);
                            }
                        }
                    }
                }
                adapter.setLatestCount(pageIndex);
                adapter.setComments(comments);
            }
            listView.restListView();
            break;
            // Handles the first page. A list of at most one item is treated as empty: the adapter
            // gets that list and the empty state is shown. Otherwise the list replaces comments,
            // which requires it to be an ArrayList. The list fills the parent and all state views
            // are hidden.
            case MSG_LOAD_MORE_COMMENT:
                List<CommentPostBean> listnow = (List<CommentPostBean>) msg.obj;
                listView.setPullEnable(true);
                if (listnow.size() <= 1) {
                    displayComments(listnow);
                    adapter.setComments(listnow);
                    listView.restListView();
                    showEmptyState();
                } else {
                    // lastKey is updated only when the last comment has a positive id.
                    if (listnow.get(listnow.size() - 1).getId() > 0) {
                        lastKey = listnow.get(listnow.size() - 1).getKey();
                    }

                    comments = (ArrayList<CommentPostBean>) listnow;

                    adapter.setLatestCount(pageIndex);
                    onCommentsPrepared(listnow);
                    listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    adapter.setComments(listnow);
                    hideStateViews();
                    hideLoading();
                    dismissCommonErrorView();
                    listView.restListView();
                }

                break;

            case MSG_NO_MORE_COMMENT:
                showEmptyState();
                break;
            case MSG_REFRESH_PARISE_STATE:
                adapter.notifyDataSetChanged();
                break;

            case MSG_DISMISS_ERROR_STATUS:
                dismissCommonErrorView();
                break;

            default:
                break;
        }
    }

    /**
     * Shared by the error and empty paths: runs both subclass hooks, disables pulling and shrinks
     * the list to its content. Note it hands the adapter the comments field, not the argument.
     */
    private void displayComments(List<CommentPostBean> listnow) {
        onCommentsPrepared(listnow);
        listView.setPullEnable(false);
        onCommentsLoaded(listnow);
        listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adapter.setComments(comments);
    }

    /**
     * Hooks for subclasses; both are empty here.
     */
    protected void onCommentsLoaded(List<CommentPostBean> listnow) {
    }

    protected void onCommentsPrepared(List<CommentPostBean> listnow) {
    }

    /**
     * Disables pulling, since an empty list has nothing to page.
     */
    private void showEmptyState() {
        hideLoading();
        listView.setPullEnable(false);// 没有更多不需要上拉
        emptyLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorState() {
        hideLoading();
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideStateViews() {
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Spins the indicator through 100 full turns (36,000°) over 30,000,000 ms. That is 1.2° per
     * second, and hideLoading hides the view.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().setInterpolator(new LinearInterpolator()).rotation(100 * 360).setDuration(1000 * 30000).start();
        com.scwang.smart.drawable.ProgressDrawable drawable = new com.scwang.smart.drawable.ProgressDrawable();
        drawable.setColor(0xff666666);
        loadingView.setImageDrawable(drawable);
    }

    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Closes the emoji panel so it is not left laid out for the old configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideEmojiPanel();
    }

    /**
     * 调用相册功能
     */
    @Override
    public void onPicSelectAlbum() {
        openAlbumPicker();
    }

    /**
     * Shows the panel if needed and collapses it, then opens the system image picker. The result
     * returns with request code 2000.
     */
    private void openAlbumPicker() {
        if (null == emoticonPanel || !emoticonPanel.isShowing()) {
            showEmojiPanel();//打开表情界面
        }
        if (null != emoticonPanel) {
            emoticonPanel.collapse();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型" 所有类型则写 "image/*"
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2000); // 直接进入相册，如果用户没有相册可能会崩溃
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached root makes the next onCreateView inflate a fresh layout.
        rootView = null;
    }

    /**
     * After a successful reply, scrolls to the top and triggers a refresh so the new comment
     * appears.
     */
    @Override
    public void replySucc() {
        super.replySucc();
        listView.smoothScrollToPosition(0);
        listView.autoRefresh();
    }

    /**
     * Updates the matching comment by status. Status 1 adds a like. Status 2 puts the new reply
     * first and keeps at most two preview replies: [a,b] plus c becomes [c,a,b], then [c,a]. It
     * also adds one to the reply count. Statuses 3 to 5 reload the list.
     */
    @Subscribe
    @Override
    public void onEvent(com.pelrorex.club.ui.listener.RefreshGraphicPostEvent event) {
        long targetId = event.getPostId();
        for (int i = 0; i < comments.size(); i++) {
            if (targetId == comments.get(i).getId()) {
                if (event.getStatus() == 1) {
                    comments.get(i).setLikes_count(comments.get(i).getLikes_count() + 1);
                } else if (event.getStatus() == 2) {
                    ArrayList<PostCommentItem> SubSubList = comments.get(i).getComment_item();
                    SubSubList.add(0, event.getPostCommentItem());
                    if (SubSubList.size() > 2) {
                        SubSubList.remove(2);
                    }
                    comments.get(i).setSubcomments_count(comments.get(i).getSubcomments_count() + 1);
                    comments.get(i).setComment_item(SubSubList);
                } else if (event.getStatus() == 3) {
                    onRefresh();
                } else if (event.getStatus() == 4) {
                    onRefresh();
                }else if (event.getStatus() == 5) {
                    onRefresh();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Records paging state here, then hands the list to the handler as MSG_LOAD_MORE_COMMENT.
     */
    @Override
    public void onSuccess(List<CommentPostBean> list, int latestCount, boolean hasNext) {
        this.pageIndex = latestCount;
        this.hasMore = hasNext;
        if (adapter != null) {
            adapter.setTopicInfo(refId, refType);
        }
        handler.obtainMessage(MSG_LOAD_MORE_COMMENT, list).sendToTarget();

    }

    /**
     * Clears the sending flag. More than one held comment selects MSG_ERROR_LOAD_COMMENTS;
     * otherwise MSG_ERROR_LOAD_ALL_COMMENTS is sent. Both are handled the same way.
     */
    @Override
    public void onFailure(int resId) {
        sending = false;
        if (comments != null && comments.size() > 1) {
            handler.obtainMessage(MSG_ERROR_LOAD_COMMENTS).sendToTarget();
        } else {
            handler.obtainMessage(MSG_ERROR_LOAD_ALL_COMMENTS).sendToTarget();
        }
    }

    /**
     * Stores hasNext before posting, so onLoadMore sees the new value.
     */
    @Override
    public void onLoadMoreAllTopics(List<CommentPostBean> result, boolean hasNext) {
        hasMore = hasNext;
        handler.obtainMessage(MSG_LOAD_MORE_ALL_COMMENT, result).sendToTarget();
    }

    @Override
    public void onEmojiSelectDTCount() {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("setUserVisibleHint", "SuS MatchTopicFragment isVisibleToUser=" + isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    /**
     * On a successful delete, reloads the first page and posts an adapter refresh to the handler.
     */
    @Subscribe
    public void onEvent(PostCommentView.EventDelete event) {
        if (event.succ)
            try {
                loadComments();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
