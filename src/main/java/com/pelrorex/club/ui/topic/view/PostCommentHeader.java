/*
 * Renders the header row of a post's detail list: author, time, text, optional image, like count
 * and up to seven liker avatars. On bind it fills the views and picks a delete or report action by
 * comparing the post's user id with the logged-in one. It also parses the likes JSON into a
 * de-duplicated list that drives the avatar slots. User actions leave the view either as EventBus
 * posts (a delete marker, or the item itself for a like) or as a report request over HTTP, with
 * toasts shown on the UI thread.
 */
package com.pelrorex.club.ui.topic.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.ImageViewerActivity;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.bean.LikedUser;
import com.pelrorex.club.ui.cache.TopicDetailStore;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.PostHeaderItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.Request;

public class PostCommentHeader extends BaseAdapterItemView<PostHeaderItem> {

    @BindView(R.id.layout_container)
    LinearLayout layout_container;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.iv_like)
    ImageView ivLike;
    @BindView(R.id.tv_like_num)
    TextView tvLikeNum;
    @BindView(R.id.iv_post_image)
    ImageView ivPostImage;
    @BindView(R.id.layout_empty_view)
    RelativeLayout layout_empty_view;
    @BindView(R.id.tv_delete_or_report)
    TextView tvDeleteOrReport;
    /**
     * Context from the constructor, used for login lookups and report toasts.
     */
    private Context context;
    @BindView(R.id.rl_item_rank)
    View rl_item_rank;
    @BindView(R.id.iv_rank_1)
    ImageView iv_rank_1;
    @BindView(R.id.iv_rank_2)
    ImageView iv_rank_2;
    @BindView(R.id.iv_rank_3)
    ImageView iv_rank_3;
    @BindView(R.id.iv_rank_4)
    ImageView iv_rank_4;
    @BindView(R.id.iv_rank_5)
    ImageView iv_rank_5;
    @BindView(R.id.iv_rank_6)
    ImageView iv_rank_6;
    @BindView(R.id.iv_rank_7)
    ImageView iv_rank_7;
    /**
     * The seven avatar slots in display order; setUpRecyclerView fills slot i with the i-th liker.
     */
    List<ImageView> likeViews;
    public PostCommentHeader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Likers parsed from the latest likes JSON, unique by user id and capped at seven by
     * removeDuplicate.
     */
    List<LikedUser> likeImageList = new ArrayList<>();
    /**
     * Number of avatar slots handled per bind; it must not exceed the size of likeViews, which
     * holds seven, or likeViews.get throws.
     */
    private final int ONE_LINE_NUMBER = 7;
    /**
     * Set true in bind when the stored user id matches a liker in likeImageList; the like click
     * handler reads it to choose between its two branches.
     */
    boolean isUserInLikeList = false;

    @Override
    public int getLayoutId() {
        return R.layout.item_post_comment_header;
    }

    /**
     * Binds fields directly without the base version, then collects the seven rank views so
     * setUpRecyclerView can address slots by index.
     */
    @Override
    public void onViewInflated() {
        ButterKnife.bind(this);
        likeViews = new ArrayList<>();
        likeViews.add(iv_rank_1);
        likeViews.add(iv_rank_2);
        likeViews.add(iv_rank_3);
        likeViews.add(iv_rank_4);
        likeViews.add(iv_rank_5);
        likeViews.add(iv_rank_6);
        likeViews.add(iv_rank_7);
    }

    @Override
    public void bind(PostHeaderItem item, int position) {
        super.bind(item, position);

    }

    /**
     * Fills every view from the item; listeners are set anew on each bind so a recycled row acts
     * on the item it now shows.
     */
    @Override
    public void bind(final PostHeaderItem item) {
        tvName.setText(item.getNickname());
        tvContent.setText(item.getContent());
        tvTime.setText(TimeUtils.formatTime(item.getCreated_at()));
        // Delete is offered only when logged in and the post's non-empty user id equals the stored
        // user_id; every other case, including logged out, shows report.
        if (LoginHelper.isLoggedIn(context) && !TextUtils.isEmpty(item.getUser_id()) && TextUtils.equals(item.getUser_id(), LoginHelper.getValue(context, "user_id"))) {
            // 删除
            tvDeleteOrReport.setText(getResources().getString(R.string.delete));
            tvDeleteOrReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts an empty marker event; this view itself sends no delete request.
                    EventBus.getDefault().post(new DeletePostEventMessage());
                }
            });
        } else {
            tvDeleteOrReport.setText(getResources().getString(R.string.text_report));
            tvDeleteOrReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportPost();
                }
            });
        }
        // The count text appears only for a positive like count; zero or less clears it.
        String likeNum = item.getLikes() > 0 ? getContext().getString(R.string.post_already_like, String.valueOf(item.getLikes())) : "";
        tvLikeNum.setText(likeNum);
        // The empty-comments placeholder shows when the comment count is zero or negative.
        if (item.getComment_count()>0){
            layout_empty_view.setVisibility(GONE);
        }else {
            layout_empty_view.setVisibility(VISIBLE);
        }

        // 显示头像
        ImageLoaderManager.getInstance().loadAvatar(item.getIcon(), R.drawable.avata_default, ivIcon);
        // The image URL kept as the tag skips reloading when the row is bound again with the same
        // image; an empty URL hides the image.
        if (!(ivPostImage.getTag() != null && ivPostImage.getTag().equals(item.getImage()))) {
            if ("".equals(item.getImage())) {
                ivPostImage.setVisibility(View.GONE);
            } else {
                ImageLoaderManager.getInstance().loadImage(item.getImage(), R.drawable.common_rect_bg, ivPostImage);
                ivPostImage.setVisibility(View.VISIBLE);
                // Tapping opens the viewer on a one-image gallery at index 0.
                ivPostImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryItem galleryItem = new GalleryItem();
                        List<GifItem> images = new ArrayList<>();
                        GifItem gifItem = new GifItem();
                        gifItem.setImage(item.getImage());
                        images.add(gifItem);
                        galleryItem.setImages(images);
                        ImageViewerActivity.start(getContext(), galleryItem, 0);
                    }
                });
            }
        }
        // Stored after the check so the next bind compares against this item's image.
        ivPostImage.setTag(item.getImage());
        // The like icon's selected state follows the item's liked flag until a click changes it.
        ivLike.setSelected(item.isLiked());
        String user_id = LoginHelper.getValue(getContext(), "user_id");
        // Only a non-empty stored user id is looked up among the likers.
        if (!TextUtils.isEmpty(user_id)) {
            if (checkInLikeList(user_id)) {
                isUserInLikeList = true;
            }
        }
        ivLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-liked post only shows a toast.
                if (item.isLiked()) {
                    ToastUtils.show(getContext(), R.string.has_liked_tips);
                } else {
                    // Both branches record the post id with the user id, or "unknown" when logged
                    // out, in TopicDetailStore; the first marks the icon selected, the second
                    // leaves it unselected and hands the item to the EventBus subscriber.
                    if (isUserInLikeList) {
                        // 已在点赞列表中，不再发出点赞事件
                        TopicDetailStore.getInstance(getContext()).addTopicDetail(item.getId(), LoginHelper.isLoggedIn(getContext()) ? LoginHelper.getValue(getContext(), "user_id") : "unknown");
                        ivLike.setSelected(true);
                        ToastUtils.show(getContext(), R.string.has_liked_tips);
                    } else {
                        // 不在点赞列表中，发出点赞事件
                        TopicDetailStore.getInstance(getContext()).addTopicDetail(item.getId(), LoginHelper.isLoggedIn(getContext()) ? LoginHelper.getValue(getContext(), "user_id") : "unknown");
                        ivLike.setSelected(false);
                        EventBus.getDefault().post(item);
                    }
                }
            }
        });
        // Parses the likers and refreshes the avatar slots as the last step of binding.
        setUpRecyclerView(item.getLikes_json());
    }

    /**
     * 检查用户是否在点赞列表中
     */
    private boolean checkInLikeList(String userId) {
        // Linear scan comparing each liker's user id with the given id; an empty list returns
        // false at once.
        if (likeImageList.size() != 0) {
            for (LikedUser user : likeImageList) {
                if (user.getUser_id().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the likes JSON into likeImageList and shows that many avatar slots. A null string is
     * read as an empty array. A parse failure is caught and leaves the list empty, because the
     * assignment never completes. With three unique likers, slots 0 to 2 show avatars and slots 3
     * to 6 are hidden; with ten, only the first seven survive removeDuplicate.
     */
    private void setUpRecyclerView(String likes_json) {
        if (likes_json == null) {
            likes_json = "[]";
        }

        likeImageList = new ArrayList<>();
        try {
            likeImageList = removeDuplicate((ArrayList<LikedUser>) new Gson().fromJson(likes_json, new TypeToken<List<LikedUser>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gson can return null, for example for the JSON literal null; removeDuplicate then hands
        // that null back, so the list is replaced with an empty one.
        if (likeImageList == null) {
            likeImageList = new ArrayList<>();
        }

        // Forces the container to the full screen width on each bind.
        layout_container.getLayoutParams().width = mScreenWidth;

        ImageView currentView;
        // Hiding slots past the list size matters for recycled rows that earlier showed more
        // likers.
        for (int i = 0; i < ONE_LINE_NUMBER; i++) {
            currentView = likeViews.get(i);
            if (likeImageList.size() > i){
                ImageLoaderManager.getInstance().loadAvatar(likeImageList.get(i).getAvatar(), R.drawable.avata_default, currentView);
                currentView.setVisibility(VISIBLE);
            }else {
                currentView.setVisibility(GONE);
            }
        }
    }

    // 去重同时返回最前边七个点赞用户
    private List removeDuplicate(List<LikedUser> list) {
        // Keeps the first liker for each user id in input order and stops once seven are kept: ids
        // a, b, a, c give a, b, c. If anything throws, such as iterating a null list, the input is
        // returned unchanged.
        List<LikedUser> resultList = new ArrayList<>();
        try {
            HashSet set = new HashSet<>();
            for (LikedUser user : list) {
                if (!set.contains(user.getUser_id())) {
                    if (resultList.size() >= 7) {
                        return resultList;
                    }
                    resultList.add(user);
                    set.add(user.getUser_id());
                }
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Sends the post id as a form POST to the report endpoint; both callbacks post their toast
     * through the view so it runs on the UI thread.
     */
    private void reportPost() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("id", String.valueOf(item.getId()));

        String requestUrl = "https://api.forum.example/lboard/post/report";
        if (!TextUtils.isEmpty(requestUrl)) {
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(HttpClient.toFormBody(paramMap))
                    .build();
            HttpClient.enqueue(request, new NetCallback<Object>() {
                @Override
                public void onTaskSucc(Object result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, R.string.report_post_succ);
                        }
                    });
                }

                @Override
                public void onTaskError(int httpStatusCode) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, R.string.report_post_error);
                        }
                    });
                }
            });
        }
    }

    /**
     * Converts dp to pixels with the platform's TypedValue rule and rounds: 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    private int dip2px(float dpValue) {
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()) + 0.5f);
        return px;
    }

    /**
     * Empty marker event posted when the owner taps delete.
     */
    public class DeletePostEventMessage {

    }

    /**
     * Event type with no fields.
     */
    public class FinishActivityEventMessage {

    }

    /**
     * Holds an avatar image and its frame, looked up by id in the given item view; findViewById
     * gives null for an id it does not find.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_avatar;
        public FrameLayout avatar_layout;

        public ViewHolder(View view) {
            super(view);
            iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            avatar_layout = (FrameLayout) view.findViewById(R.id.avatar_layout);
        }
    }

}
