/*
 * Feeds a ListView with one comment thread, where section-header marker entries and ordinary
 * comment rows share one list and each row's layout is picked by the bean's flag. setComments
 * counts the hot comments that sit between the two header markers and stores the list. getView
 * then reuses or inflates a row view, reads the current user's liked ids from LikeStore, and binds
 * either a header title or a full comment row. A comment row gets its like state, its pooled
 * sub-comment widgets, its image sizing and its click handlers. The click handlers open
 * TopicCommentsActivity or post a like request, and the request's callbacks update the bean,
 * LikeStore and the row on the main thread. The likeInProgress flag is shared by every row and
 * holds back a second like request while one is still pending.
 */
package com.pelrorex.club.ui.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageCallbacks;
import com.pelrorex.club.common.utils.imageloader.ImageLoader;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.constants.CommentConstants;
import com.pelrorex.club.ui.helper.CameraPermissionChecker;
import com.pelrorex.club.ui.holder.comment.BaseCommentHolder;
import com.pelrorex.club.ui.holder.comment.HeaderHolder;
import com.pelrorex.club.ui.holder.comment.ImageTitleHolder;
import com.pelrorex.club.ui.holder.comment.TopicCommentHolder;
import com.pelrorex.club.ui.holder.comment.VideoTitleHolder;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.store.LikeStore;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;
import com.pelrorex.club.ui.view.CommentWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Rows are addressed only by position in the comments list, because getItem returns null and
 * getItemId returns the position itself.
 */
public final class CommentSystemListAdapter extends BaseAdapter {
    /**
     * Used only to schedule hiding the like animation 1000 ms after a successful like; it holds
     * this adapter through a weak reference.
     */
    AdapterHandler handler;

    /**
     * Used for inflating rows, reading resources, showing toasts, reading LikeStore and the login
     * values, and starting TopicCommentsActivity.
     */
    Activity activity;

    /**
     * 是否显示NEW标识
     */
    private boolean showLatestBadge = false;

    /**
     * 是否已创建类型1的头部视图
     */
    private boolean headerShown = false;

    /**
     * Null until setComments runs, and getCount treats null as an empty list. Header markers are
     * entries whose id equals HOT_HEADER_ID or LATEST_HEADER_ID.
     */
    private List<CommentPostBean> comments;

    private int screenWidth = 0;

    /**
     * Static, so one pool serves every instance of this adapter and a widget removed from one list
     * can be reused in another; its methods are synchronized on the pool.
     */
    private static final WidgetPool sharedPool = new WidgetPool();

    // 子评论控件复用池
    static final class WidgetPool {
        /**
         * Index of the last stored widget, so -1 means the pool is empty; acquire and release use
         * it as a stack pointer.
         */
        private int top = -1;
        /**
         * Fixed size of the backing array, which never grows, so the pool holds at most 5 widgets.
         */
        private int capacity = 5;
        private CommentWidget[] widgets = new CommentWidget[capacity];

        /**
         * Pops the most recently released widget, or returns null when the pool is empty, and the
         * caller must then build a new CommentWidget. Example: with top = 2 it returns widgets[2],
         * clears that slot and leaves top at 1.
         */
        public synchronized CommentWidget acquire() {
            CommentWidget widget = null;
            if (top == -1 || top > widgets.length) {
                return null;
            }
            widget = widgets[top];
            // Clears the slot so the pool no longer refers to a widget that is now in use.
            widgets[top] = null;
            top--;
            return widget;
        }

        /**
         * Pushes a widget when there is room and returns true. With top = 4, the last index of the
         * 5-slot array, it returns false and the widget is not kept.
         */
        public synchronized boolean release(CommentWidget widget) {
            if (top == -1 || top < (widgets.length - 1)) {
                widgets[++top] = widget;
                return true;
            }
            return false;
        }
    }

    /**
     * Attached to each sub-comment container by bindSubComments, so every CommentWidget removed
     * from a container is offered back to the shared pool. Views of any other class are ignored.
     */
    private ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewRemoved(View arg0, View arg1) {
            if (arg1 instanceof CommentWidget) {
                sharedPool.release(((CommentWidget) arg1));
            }
        }

        // Adding a child needs no pool bookkeeping; widgets leave the pool in acquire.
        @Override
        public void onChildViewAdded(View arg0, View arg1) {

        }
    };

    public interface OnAdapterCallback {
        public void onAdapterCallback(Object arg, CommentPostBean selectData);
    }

    /**
     * Loads the liked ids once at construction. The user_id login value is the LikeStore key for a
     * logged-in user, and "unknown" is the key otherwise; every later LikeStore call here builds
     * the key the same way.
     */
    public CommentSystemListAdapter(Activity activity, String topicId, String statsTag, String pageSource) {
        this.activity = activity;
        this.topicId = topicId;
        this.statsTag = statsTag;
        this.pageSource = pageSource;
        likedIds = LikeStore.getInstance(activity).getLikedIds(LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
        screenWidth = AppUtil.getScreenWidth(activity);
        // Must be created on a thread with a Looper, because the no-argument Handler constructor
        // binds to the Looper of the thread that calls it; the delayed runnables run on that
        // thread.
        handler = new AdapterHandler(this);
    }

    /**
     * Set by setComments. It keeps its earlier value when the new list lacks either marker, and it
     * is shown in the hot header title.
     */
    private int hotCount = 0;
    /**
     * Appended to the latest header title when above zero, and passed to
     * TopicCommentsActivity.start by every click handler that opens a comment.
     */
    int latestCount = 0;

    private String topicId;
    /**
     * Sent as the tag of the like statistics event after a successful like.
     */
    String statsTag;
    /**
     * Forwarded unchanged to TopicCommentsActivity.start.
     */
    String pageSource;

    /**
     * Also hides the NEW badge. Nothing is redrawn here, so both changes appear on the next bind.
     */
    public void setLatestCount(int count) {
        this.latestCount = count;
        showLatestBadge = false;
    }

    /**
     * Replaces the ids without notifying the list.
     */
    public void setTopicInfo(String topicId, String statsTag) {
        this.topicId = topicId;
        this.statsTag = statsTag;
    }

    /**
     * @param comments
     */
    public void setComments(List<CommentPostBean> comments) {
        // Scans every entry for the two marker ids. If a marker appears more than once, the last
        // position wins.
        int hotIndex = -1;
        int lastestIndex = -1;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == CommentConstants.HOT_HEADER_ID) {
                hotIndex = i;
            }
            if (comments.get(i).getId() == CommentConstants.LATEST_HEADER_ID) {
                lastestIndex = i;
            }
        }
        // hotCount is the number of entries strictly between the markers. Example: [HOT, c1, c2,
        // LATEST, c3] gives hotIndex 0 and lastestIndex 3, so hotCount = 3 - 0 - 1 = 2.
        if (hotIndex >= 0 && lastestIndex > 0) {
            hotCount = lastestIndex - hotIndex - 1;
        }
        Logger.log("xq", "hot post count is " + hotCount);
        // An empty hot section loses its header. Example: [HOT, LATEST, c1] gives hotCount 0, so
        // index 0 is removed. This removal changes the caller's list object, since the same
        // reference is stored on the next line.
        if (hotCount == 0 && comments.size() > 1 && comments.get(0) != null && comments.get(0).getId() == CommentConstants.HOT_HEADER_ID) {
            comments.remove(0);
        }
        // The list is kept by reference rather than copied, so later changes the caller makes to
        // it show after the next notifyDataSetChanged.
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Six types, 0 to 5, match the branches of createItemView. ListView requires every
        // getItemViewType result to fall in 0 to getViewTypeCount() - 1.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the bean's flag, so marker entries must carry a header
        // type and comments type 0.
        return comments.get(position).getHotOrAllflag();
    }

    /**
     * Ids of comments the current user has liked. It is reloaded from LikeStore on each getView
     * and before a like request from the count text, and an id is added after a successful like.
     */
    Set<Long> likedIds;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates when ListView has no view to recycle. The checks below may still replace the
        // view.
        if (view == null) {
            view = createItemView(getItemViewType(position), parent);
        }
        final CommentPostBean bean = comments.get(position);
        // Re-read on every bind, so likes that LikeStore recorded elsewhere appear as soon as a
        // row is drawn again.
        likedIds = LikeStore.getInstance(activity).getLikedIds(LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
        // A recycled view is used only if its tag holder suits the row: type 0 needs a
        // TopicCommentHolder and any other type needs a HeaderHolder. Otherwise a fresh view is
        // inflated for this position.
        if ((view.getTag() == null) || (view.getTag() != null && !(view.getTag() instanceof BaseCommentHolder))) {
            view = createItemView(getItemViewType(position), parent);
        } else {
            if (getItemViewType(position) == 0 && !(view.getTag() instanceof TopicCommentHolder)) {
                view = createItemView(getItemViewType(position), parent);
            } else if (getItemViewType(position) != 0 && !(view.getTag() instanceof HeaderHolder)) {
                view = createItemView(getItemViewType(position), parent);
            }
        }
        // Null only when createItemView found no layout for the type, and then nothing is bound.
        final BaseCommentHolder holder = (BaseCommentHolder) view.getTag();

        if (holder != null) {
            if (position == 0) {
                likedIds = LikeStore.getInstance(activity).getLikedIds(LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
            }
            // 分割线
            if (view.getTag() instanceof HeaderHolder) {
                HeaderHolder viewHolder = (HeaderHolder) view.getTag();
                // The count is shown only when positive. Example: hotCount 2 gives "热门评论(2)", and
                // hotCount 0 gives the bare title. The hot header never shows the badge or the
                // bottom line.
                if (bean.getId() == CommentConstants.HOT_HEADER_ID) {
                    String hotTitle = "热门评论";
                    if (hotCount > 0) {
                        hotTitle = hotTitle + "(" + hotCount + ")";
                    }
                    viewHolder.title.setText(hotTitle);
                    viewHolder.newBadge.setVisibility(View.GONE);
                    viewHolder.bottomLine.setVisibility(View.GONE);
                }
                if (bean.getId() == CommentConstants.LATEST_HEADER_ID) {
                    String lastestTitle = "最新评论";
                    if (latestCount > 0) {
                        lastestTitle = lastestTitle + "(" + latestCount + ")";
                    }
                    viewHolder.title.setText(lastestTitle);
                    // headerShown turns true once any type 1 view has been inflated, and from then
                    // on the latest header shows its bottom line.
                    if (headerShown) {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                        viewHolder.newBadge.setVisibility(View.GONE);
                    }
                    // This overrides the GONE set just above, so the badge follows showLatestBadge
                    // alone.
                    if (showLatestBadge) {
                        viewHolder.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.newBadge.setVisibility(View.GONE);
                    }
                }
            }
            // 帖子评论及评论详情
            if (view.getTag() instanceof TopicCommentHolder) {
                final TopicCommentHolder viewHolder = (TopicCommentHolder) view.getTag();
                // Only entries with a non-negative id are bound as comments.
                if (bean != null && bean.getId() >= 0) {
                    String json = bean.getContent();
                    int visible = View.VISIBLE;
                    if (TextUtils.isEmpty(bean.getImage())) {
                        visible = View.GONE;
                    }
                    viewHolder.image.setVisibility(visible);
                    viewHolder.avatar.setVisibility(View.VISIBLE);
                    // Like state comes from likedIds: a liked comment gets a selected icon and the
                    // liked text color, and any other comment gets the default color.
                    viewHolder.likeIcon.setSelected(likedIds.contains(bean.getId()));
                    if (likedIds.contains(bean.getId())) {
                        viewHolder.likeCount.setTextColor(activity.getResources().getColor(R.color.dc2814));
                    } else {
                        viewHolder.likeCount.setTextColor(activity.getResources().getColor(R.color._999999));
                    }
                    if (likedIds.contains(bean.getId())) {
                        viewHolder.likeIcon.setSelected(true);
                        viewHolder.likeCount.setTextColor(activity.getResources().getColor(R.color.dc2814));
                    }
                }
                if (bean.getId() >= 0) {
                    long like_count = bean.getLikes_count();

                    String likeCount;
                    // Zero or negative counts show empty text instead of "0".
                    if (like_count <= 0) {
                        likeCount = "";
                    } else {
                        likeCount = String.valueOf(like_count);
                    }
                    // 点赞
                    viewHolder.likeCount.setText(likeCount);
                    // 置顶图标
                    if (bean.getTop() == 1) {
                        viewHolder.topIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topIcon.setVisibility(View.GONE);
                    }
                    // The sub-comment count picks the layout: 0 or less hides the list, divider
                    // and "more" link; 1 or 2 shows the list and divider; 3 or more also shows the
                    // link. Example: 5 sub-comments show all three.
                    if (bean.getSubcomments_count() <= 0) {
                        viewHolder.subCommentDivider.setVisibility(View.GONE);
                        viewHolder.subCommentList.setVisibility(View.GONE);
                        viewHolder.moreComments.setVisibility(View.GONE);
                    } else if (bean.getSubcomments_count() > 0 && bean.getSubcomments_count() < 3) {
                        viewHolder.subCommentList.setVisibility(View.VISIBLE);
                        viewHolder.subCommentDivider.setVisibility(View.VISIBLE);
                        viewHolder.moreComments.setVisibility(View.GONE);
                    } else {
                        viewHolder.subCommentList.setVisibility(View.VISIBLE);
                        viewHolder.subCommentDivider.setVisibility(View.VISIBLE);
                        viewHolder.moreComments.setVisibility(View.VISIBLE);
                    }
                    CharSequence subCountStr = activity.getString(R.string.more_comment_content, String.valueOf(bean.getSubcomments_count()));
                    viewHolder.moreComments.setText(subCountStr);
                    // Sub-comment widgets are rebuilt only when the bean carries inline items.
                    if (bean.getComment_item() != null && bean.getComment_item().size() > 0) {
                        bindSubComments(bean.getComment_item(), viewHolder.subCommentList, bean.getId(), bean.getRef_type());
                    }
                    // The content view's tag holds the id of the comment it last showed. Text,
                    // click listener and visibility are reset only when that id differs. Example:
                    // tag 42 and bean id 42 skip this block.
                    if (viewHolder.content.getTag() == null || !viewHolder.content.getTag().equals(bean.getId())) {
                        viewHolder.content.setText(bean.getContent());
                        viewHolder.content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TopicCommentsActivity.start(activity, bean.getId(), false, bean.getRef_type(), pageSource, latestCount, "comment");
                            }
                        });
                        if (TextUtils.isEmpty(bean.getContent())) {
                            viewHolder.content.setVisibility(View.GONE);
                        } else {
                            viewHolder.content.setVisibility(View.VISIBLE);
                        }
                    }
                    // Always refreshed, so the comparison above sees this row's id on the next
                    // bind.
                    viewHolder.content.setTag(bean.getId());

                    String user = bean.getNickname() == null ? "" : bean.getNickname();
                    viewHolder.nickname.setText(user);
                    // created_at is multiplied by 1000 before formatting, so it is read as
                    // seconds.
                    String time = TimeUtils.formatTime(bean.getCreated_at() * 1000L);
                    viewHolder.time.setText(time);

                    if (!TextUtils.isEmpty(bean.getImage())) {
                        viewHolder.image.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);

                        // An image is requested on every bind, since a recycled view may still
                        // show the picture of another row.
                        ImageLoader.getInstance().displayImage(bean.getImage(), viewHolder.image, R.drawable.bg_default_video_common_big, new ImageCallbacks.OnSizeListener() {

                            @Override
                            public void onImageSize(int width, int height) {
                                // width * 16 < height * 9 means the image is narrower than 9:16.
                                // Example: 900 x 2000 gives 14400 < 18000, so the height is fixed
                                // at the available width * 16 / 9 and the image is center-cropped.
                                if (width * 16 < height * 9) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
                                    params.height = (AppConfig.screenWidth - CameraPermissionChecker.getHorizontalInset(activity)) * 16 / 9;
                                    viewHolder.image.setLayoutParams(params);
                                    viewHolder.image.setMaxHeight(params.height * 16 / 9);
                                    viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
                                    // A wider image keeps its own ratio: with 1000 px available, a
                                    // 1000 x 500 image gets a height of 1000 * 500 / 1000 = 500.
                                    // Multiplying before dividing keeps integer precision.
                                    params.height = (AppConfig.screenWidth - CameraPermissionChecker.getHorizontalInset(activity)) * height / width;
                                    viewHolder.image.setLayoutParams(params);
                                    viewHolder.image.setScaleType(ImageView.ScaleType.FIT_START);
                                }
                            }
                        });

                    } else {

                        viewHolder.image.setVisibility(View.GONE);
                        viewHolder.imageLayout.setVisibility(View.GONE);
                    }

                    // The avatar is loaded only when an icon URL is present.
                    if (bean.getIcon() != null) {
                        ImageLoader.getInstance().displayIcon(bean.getIcon(), R.drawable.bf_sport_default_head, viewHolder.avatar);
                    }
                    // The tag records which comment this row now shows. Like callbacks compare it
                    // with the clicked bean's id and change the row only if the row still shows
                    // that comment.
                    viewHolder.likeCount.setTag(bean.getId());
                    // A like from the count text reloads likedIds from LikeStore first. A comment
                    // found there is just marked selected with a toast; otherwise a request is
                    // sent only if no like request is pending anywhere in the list.
                    viewHolder.likeCount.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (viewHolder.likeIcon.isSelected()) {
                                ToastUtils.show(activity, R.string.has_liked_tips);
                            } else {
                                likedIds = LikeStore.getInstance(activity).getLikedIds(LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                if (likedIds.contains(bean.getId())) {
                                    viewHolder.likeIcon.setSelected(true);
                                    ToastUtils.show(activity, R.string.has_liked_tips);
                                } else if (!likedIds.contains(bean.getId()) && !likeInProgress) {
                                    // Set before the request is queued so that further taps on any
                                    // row do nothing until a result callback clears it.
                                    likeInProgress = true;

                                    // Form fields are the login user_id and the comment id; any
                                    // null value is sent as an empty string.
                                    HashMap<String, String> parmas = new HashMap<String, String>();
                                    parmas.put("user_id", LoginHelper.getValue(activity, "user_id"));
                                    parmas.put("comment_id", String.valueOf(bean.getId()));
                                    FormBody.Builder formEncodingBuilder = new FormBody.Builder();
                                    for (Map.Entry<String, String> entry : parmas.entrySet()) {
                                        formEncodingBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                                    }
                                    FormBody formBody = formEncodingBuilder.build();
                                    Request request = new Request.Builder().url("https://api.example/lcomment/like").post(formBody).build();
                                    // Result handling is posted through the view's queue, so every
                                    // view change and flag update below runs on the main thread.
                                    HttpClient.enqueue(request, new NetCallback() {
                                        @Override
                                        public BaseNet onLoadFinish(String result) throws Exception {
                                            JSONObject resultObj = new JSONObject(result);
                                            int errorNo = JsonUtils.optInt(resultObj, "errno");
                                            // An errno of exactly 10000 is treated as success, and
                                            // any other value as failure.
                                            if (errorNo == 10000) {
                                                // 点击点赞
                                                BaofengStatistics.onUmengEvent(activity, "likesuss", statsTag);
                                                Logger.log("umeng", "likesuss  计数一次");
                                                viewHolder.likeCount.post(new Runnable() {
                                                    public void run() {
                                                        // 动画
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_like_bottom_up);
                                                        viewHolder.likeAnim.setVisibility(View.VISIBLE);
                                                        viewHolder.likeAnim.startAnimation(animation);
                                                        // The animation view is hidden again 1000 ms after
                                                        // it starts.
                                                        handler.postDelayed(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                viewHolder.likeAnim.setVisibility(View.GONE);
                                                            }
                                                        }, 1000);
                                                        // The bean is changed in place, so the increased
                                                        // count also shows when this comment is bound again.
                                                        int likeCount = bean.getLikes_count();
                                                        bean.setLikes_count(likeCount + 1);
                                                        likedIds.add(bean.getId());
                                                        // Persisted so the like survives list refreshes,
                                                        // because getView re-reads LikeStore on each bind.
                                                        LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                        // Text is changed only if the row has not been
                                                        // rebound to another comment meanwhile.
                                                        if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                            viewHolder.likeCount.setText(String.valueOf(bean.getLikes_count()));
                                                        }
                                                        likeInProgress = false;
                                                        viewHolder.likeIcon.setSelected(true);
                                                        viewHolder.likeCount.setTextColor(activity.getResources().getColor(R.color.dc2814));
                                                    }
                                                });

                                            } else {
                                                // On failure the server's message, if any, is shown
                                                // as a toast, and the generic error string is shown
                                                // otherwise.
                                                final String errorMessage = JsonUtils.optString(resultObj, "message");
                                                viewHolder.likeCount.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (TextUtils.isEmpty(errorMessage)) {
                                                            ToastUtils.show(activity, R.string.like_post_error);
                                                        } else {
                                                            ToastUtils.show(activity, errorMessage);
                                                            // A message equal to the "already liked" string
                                                            // counts as a recorded like. It is stored in
                                                            // LikeStore and the list is refreshed, so the next
                                                            // bind reads the liked state again from LikeStore.
                                                            if (TextUtils.equals(errorMessage, activity.getResources().getString(R.string.has_liked_tips))) {
                                                                if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                    viewHolder.likeIcon.setSelected(true);
                                                                    LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                                    notifyDataSetChanged();
                                                                }
                                                                likeInProgress = false;
                                                            }
                                                        }
                                                        if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                            viewHolder.likeIcon.setSelected(false);
                                                        }
                                                        // Cleared on every failure path, so a failed request
                                                        // does not block later likes.
                                                        likeInProgress = false;
                                                    }
                                                });
                                            }
                                            return super.onLoadFinish(result);
                                        }

                                        @Override
                                        public void onTaskError(final NetError error) {
                                            super.onTaskError(error);
                                            viewHolder.likeCount.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final String errorMessage = error.getErrorMessage();
                                                    viewHolder.likeCount.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (TextUtils.isEmpty(errorMessage)) {
                                                                ToastUtils.show(activity, R.string.like_post_error);
                                                            } else {
                                                                ToastUtils.show(activity, errorMessage);
                                                                if (TextUtils.equals(errorMessage, activity.getResources().getString(R.string.has_liked_tips))) {
                                                                    if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                        viewHolder.likeIcon.setSelected(true);
                                                                        LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                                        notifyDataSetChanged();
                                                                    }
                                                                    likeInProgress = false;
                                                                }
                                                            }
                                                            if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                viewHolder.likeIcon.setSelected(false);
                                                            }
                                                            likeInProgress = false;
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                                }

                            }

                        }
                    });
                    // Sends the same like request as the count text, but it checks the likedIds
                    // loaded at bind time and does not re-read LikeStore first.
                    viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewHolder.likeIcon.isSelected()) {
                                ToastUtils.show(activity, R.string.has_liked_tips);
                            } else {

                                if (!likedIds.contains(bean.getId()) && !likeInProgress) {
                                    // 本地未标记喜欢，且网络请求不在进行中
                                    likeInProgress = true;

                                    HashMap<String, String> parmas = new HashMap<String, String>();
                                    parmas.put("user_id", LoginHelper.getValue(activity, "user_id"));
                                    parmas.put("comment_id", String.valueOf(bean.getId()));
                                    FormBody.Builder formEncodingBuilder = new FormBody.Builder();
                                    for (Map.Entry<String, String> entry : parmas.entrySet()) {
                                        formEncodingBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                                    }
                                    FormBody formBody = formEncodingBuilder.build();
                                    Request request = new Request.Builder().url("https://api.example/lcomment/like").post(formBody).build();
                                    HttpClient.enqueue(request, new NetCallback() {
                                        @Override
                                        public BaseNet onLoadFinish(String result) throws Exception {
                                            JSONObject resultObj = new JSONObject(result);
                                            int errorNo = JsonUtils.optInt(resultObj, "errno");
                                            // Same success test as the count-text handler: only
                                            // errno 10000 counts as a like.
                                            if (errorNo == 10000) {
                                                // 点击点赞
                                                BaofengStatistics.onUmengEvent(activity, "likesuss", statsTag);
                                                Logger.log("umeng", "likesuss  计数一次");
                                                viewHolder.likeCount.post(new Runnable() {
                                                    public void run() {
                                                        // 动画
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_like_bottom_up);
                                                        viewHolder.likeAnim.setVisibility(View.VISIBLE);
                                                        viewHolder.likeAnim.startAnimation(animation);
                                                        // Hides the animation view 1000 ms after the like
                                                        // animation starts.
                                                        handler.postDelayed(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                viewHolder.likeAnim.setVisibility(View.GONE);
                                                            }
                                                        }, 1000);
                                                        int likeCount = bean.getLikes_count();
                                                        bean.setLikes_count(likeCount + 1);
                                                        likedIds.add(bean.getId());
                                                        LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                        // Updates the count only if the row still shows the
                                                        // liked comment.
                                                        if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                            viewHolder.likeCount.setText(String.valueOf(bean.getLikes_count()));
                                                        }
                                                        likeInProgress = false;
                                                        viewHolder.likeIcon.setSelected(true);
                                                        viewHolder.likeCount.setTextColor(activity.getResources().getColor(R.color.dc2814));
                                                    }
                                                });

                                            } else {
                                                final String errorMessage = JsonUtils.optString(resultObj, "message");
                                                viewHolder.likeCount.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (TextUtils.isEmpty(errorMessage)) {
                                                            ToastUtils.show(activity, R.string.like_post_error);
                                                        } else {
                                                            ToastUtils.show(activity, errorMessage);
                                                            // The "already liked" message stores the like and
                                                            // refreshes the list, as in the count-text handler.
                                                            if (TextUtils.equals(errorMessage, activity.getResources().getString(R.string.has_liked_tips))) {
                                                                if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                    viewHolder.likeIcon.setSelected(true);
                                                                    LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                                    notifyDataSetChanged();
                                                                }
                                                                likeInProgress = false;
                                                            }
                                                        }
                                                        if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                            viewHolder.likeIcon.setSelected(false);
                                                        }
                                                        likeInProgress = false;
                                                    }
                                                });
                                            }
                                            return super.onLoadFinish(result);
                                        }

                                        @Override
                                        public void onTaskError(final NetError error) {
                                            super.onTaskError(error);
                                            // A network error is handled like a failure response,
                                            // using the message from NetError.
                                            viewHolder.likeCount.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final String errorMessage = error.getErrorMessage();
                                                    viewHolder.likeCount.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (TextUtils.isEmpty(errorMessage)) {
                                                                ToastUtils.show(activity, R.string.like_post_error);
                                                            } else {
                                                                ToastUtils.show(activity, errorMessage);
                                                                if (TextUtils.equals(errorMessage, activity.getResources().getString(R.string.has_liked_tips))) {
                                                                    if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                        viewHolder.likeIcon.setSelected(true);
                                                                        LikeStore.getInstance(activity).addLike(bean.getId(), LoginHelper.isLoggedIn(activity) ? LoginHelper.getValue(activity, "user_id") : "unknown");
                                                                        notifyDataSetChanged();
                                                                    }
                                                                    likeInProgress = false;
                                                                }
                                                            }
                                                            if (((Long) viewHolder.likeCount.getTag()) == bean.getId()) {
                                                                viewHolder.likeIcon.setSelected(false);
                                                            }
                                                            likeInProgress = false;
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    });
                                }
                            }
                        }
                    });
                    // The comment, image, content and "more" buttons open the comment page with
                    // false as the third argument; only the reply button passes true.
                    viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicCommentsActivity.start(activity, bean.getId(), false, bean.getRef_type(), pageSource, latestCount, "comment");
                        }
                    });
                    viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicCommentsActivity.start(activity, bean.getId(), true, bean.getRef_type(), pageSource, latestCount, "comment");
                        }
                    });
                    viewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicCommentsActivity.start(activity, bean.getId(), false, bean.getRef_type(), pageSource, latestCount, "comment");
                        }
                    });

                    // Long-pressing the content copies its trimmed text to the clipboard and
                    // confirms with a toast; returning true consumes the press, so the content's
                    // click listener does not also fire.
                    viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // 将内容复制到剪切板
                            ClipboardManager mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            mClipboard.setText(bean.getContent().trim());
                            mClipboard.getText();
                            ToastUtils.show(activity, "长按复制成功");
                            return true;
                        }
                    });
                    viewHolder.moreComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicCommentsActivity.start(activity, bean.getId(), false, bean.getRef_type(), pageSource, latestCount, "comment");
                        }
                    });
                }
            }

            // Header marker entries of the image-title type pick their icon from the marker id.
            if (view.getTag() instanceof ImageTitleHolder) {
                ImageTitleHolder viewHolder = (ImageTitleHolder) view.getTag();
                if (bean.getId() == CommentConstants.HOT_HEADER_ID) {
                    // 头部图标
                    viewHolder.icon.setImageResource(R.drawable.wonderful_comment_icon);
                }
                if (bean.getId() == CommentConstants.LATEST_HEADER_ID) {
                    // 头部图标
                    viewHolder.icon.setImageResource(R.drawable.all_comment_icon);
                }
            }
            // Video-title rows show the bean's ref title and its created_at time, which is read as
            // seconds.
            if (view.getTag() instanceof VideoTitleHolder) {
                VideoTitleHolder viewHolder = (VideoTitleHolder) view.getTag();
                viewHolder.title.setText(bean.getRef_title());
                viewHolder.time.setText(TimeUtils.formatTime(bean.getCreated_at() * 1000L));
            }
        }
        return view;
    }

    /**
     * Rebuilds the container so that widget j shows item j. Nothing is done for a null or empty
     * list.
     */
    private void bindSubComments(ArrayList<PostCommentItem> item, LinearLayout llSubCom, final long id, final String refType) {
        if (item == null || item.size() == 0) {
            return;
        }
        // Removing all children first returns the widgets to the pool through the listener set by
        // an earlier bind, so acquire below can hand them back at once.
        llSubCom.removeAllViews();
        // Always zero after removeAllViews, so every item needs a widget from the pool or a new
        // one.
        int childCount = llSubCom.getChildCount();

        // Set after the removal, so on a container's first bind the pool gets nothing back, and
        // every later removal from it returns widgets to the pool.
        llSubCom.setOnHierarchyChangeListener(hierarchyListener);

        if (childCount < item.size()) {
            final int diff = item.size() - childCount;
            for (int i = 0; i < diff; i++) {
                // A null result means the pool is empty, and a new widget is built with margins of
                // 11 px and extra line spacing.
                CommentWidget child = sharedPool.acquire();
                if (child == null) {

                    child = new CommentWidget(activity);
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    childParams.topMargin = 11;
                    childParams.bottomMargin = 11;
                    child.setLayoutParams(childParams);
                    child.setPadding(0, 0, 0, 0);
                    child.setLineSpacing(6, 1);
                }
                // The listener is replaced on each bind, so a tap on a reused widget opens the
                // parent comment now shown rather than an earlier one.
                child.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        if ((arg0 instanceof CommentWidget)) {
                            // 这里处理点击复用View的事件
                            Logger.log("xqumeng", "比赛频道点击  ");
                            TopicCommentsActivity.start(activity, id, false, refType, pageSource, latestCount, "comment");
                        }
                    }
                });
                llSubCom.addView(child);
            }
        } else if (childCount > item.size()) {
            llSubCom.removeViews(item.size(), childCount - item.size());
        }
        // Fills the widgets in list order; any slot that holds no widget is skipped.
        for (int j = 0; j < item.size(); j++) {
            final CommentWidget commentWidget = (CommentWidget) llSubCom.getChildAt(j);
            if (commentWidget != null) {
                commentWidget.setCommentText(item.get(j));
            }
        }

    }

    /**
     * Maps row types to layouts: 0 is a comment row, 1 and 2 use the header layout, 3 and 4 are
     * image titles and 5 is a video title. Any other type yields null. The holder is kept as the
     * view's tag for later binds.
     */
    private View createItemView(int itemViewType, ViewGroup parent) {
        View convertView = null;
        BaseCommentHolder holder = null;
        if (itemViewType == 0) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_match_post_item, parent, false);
            holder = new TopicCommentHolder(convertView);
        } else if (itemViewType == 1) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.match_before_header, parent, false);
            holder = new HeaderHolder(convertView);
            // Only type 1 sets this, and once set it stays true for this adapter.
            headerShown = true;
        } else if (itemViewType == 2) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.match_before_header, parent, false);
            holder = new HeaderHolder(convertView);
        } else if (itemViewType == 3 || itemViewType == 4) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_title, parent, false);
            holder = new ImageTitleHolder(convertView);
        } else if (itemViewType == 5) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_video_title, parent, false);
            holder = new VideoTitleHolder(convertView);
        }
        if (convertView != null) {
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * One flag for the whole list, so only one like request can be in flight at a time. It is
     * cleared on the main thread by the result callbacks.
     */
    boolean likeInProgress;

    /**
     * Holds the adapter through a WeakReference, so queued delayed runnables do not keep it alive.
     * Messages are dropped once the adapter has been collected.
     */
    static final class AdapterHandler extends Handler {
        WeakReference<CommentSystemListAdapter> adapterRef;

        AdapterHandler(CommentSystemListAdapter adapter) {
            adapterRef = new WeakReference<CommentSystemListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentSystemListAdapter adapter = (CommentSystemListAdapter) adapterRef.get();
            if (adapter == null) {
                return;
            }
        }
    }

}
