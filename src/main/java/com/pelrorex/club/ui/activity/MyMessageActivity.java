/*
 * Shows the signed-in user's broadcast messages in a list that supports pull-to-refresh, paged
 * load-more and swipe-left deletion. Each network result is posted to the activity's handler as a
 * numeric message code (2001 to 2005), and handlerCallback applies it to the shared items list and
 * the adapter. The refreshing flag records whether a load-more page is pending, which decides
 * whether a result is appended or replaces the list. SwipeDeleteCallback draws a trash-bin icon
 * behind a row being swiped, then animates the row off screen. On the animation's last frame it
 * posts the delete request and removes the row locally.
 */
package com.pelrorex.club.ui.activity;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.MessageItem;
import com.pelrorex.club.ui.bean.MessageList;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.LoadViewEntity;
import com.pelrorex.club.ui.topic.view.LoadMoreView;
import com.pelrorex.club.ui.view.MsgItemView;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.adapters.RecyclerMultiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.FormBody;
import okhttp3.Request;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, IHandlerMessage {

    /**
     * 广播 list item 列表
     */
    List<MessageItem> items = new ArrayList<>();

    /**
     * True only while a load-more page is pending. onLoadMore sets it, while onRefresh and
     * finishRefresh clear it. handlerCallback reads it to choose between appending and replacing,
     * and finishRefresh reads it to decide whether to drop the placeholder row.
     */
    boolean refreshing = false;

    /**
     * 加载更多标志
     */
    private boolean pendingLoad = false;

    /**
     * 用户id
     */
    private String userId = "";

    /**
     * 是否正在删除数据
     */
    private boolean deleting = false;

    /**
     * 向左滑动position
     */
    int swipePosition = -1;

    /**
     * 页面背景图片
     */
    private ImageView bgImage;

    /**
     * 页面根view
     */
    private View rootView;

    /**
     * 消息处理
     */
    WeakMessageHandler<MyMessageActivity> handler;

    /**
     * 手指触摸标志
     */
    boolean touching = false;

    /**
     * 向左滑动偏移距离
     */
    float swipeOffset = 0;

    /**
     * 最大的滑动百分比
     */
    int maxScrollPercent = 0;

    /**
     * 加载更多实体
     */
    private LoadViewEntity loadMoreEntity;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView listView;

    RecyclerMultiAdapter adapter;

    /**
     * A null context is ignored, so nothing is started.
     */
    public static void start(Context context){
        if(null != context){
            Intent i = new Intent(context, MyMessageActivity.class);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // The handler must exist before loadList runs, because every network callback posts its
        // result through it.
        handler = new WeakMessageHandler<>(this);
        userId = LoginHelper.getValue(this, "user_id");
        AppUtil.setBackButton(findViewById(R.id.common_back));
        rootView = findViewById(R.id.view_root);
        bgImage = (ImageView) findViewById(R.id.bg_img);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.common_refresh_layout);
        listView = (RecyclerView) findViewById(R.id.common_list);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        listView.setLayoutManager(lm);
        listView.setHasFixedSize(true);
        listView.getItemAnimator().setAddDuration(300L);
        listView.getItemAnimator().setRemoveDuration(200L);
        // Message rows and the single load-more placeholder entity share one adapter, each type
        // mapped to its own item view class.
        adapter = SmartAdapter.empty()
                .map(MessageItem.class, MsgItemView.class)
                .map(LoadViewEntity.class, LoadMoreView.class)
                .into(listView);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Only records the furthest point the list has been scrolled to, as a percentage of the
        // items. Nothing else in this class reads it.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager manager = ((LinearLayoutManager)rv.getLayoutManager());
                if (manager.getItemCount() == 0) {
                    return;
                }
                int position = manager.findLastVisibleItemPosition() + 1;
                int total = manager.getItemCount();
                // The last visible position is converted to a count and divided with integer
                // division. With item 9 as the last visible row and 20 items: 10 * 100 / 20 = 50.
                int percent = (int)(position * 100 / total);
                // While a load-more page is pending, the count includes the placeholder row, so no
                // value is recorded.
                if (refreshing || total <= 0) {
                    return;
                }
                if (percent > maxScrollPercent) {
                    maxScrollPercent = percent;
                }

            }
        });
        setErrorRootView(rootView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        loadMoreEntity = new LoadViewEntity();

        // Keeps the shared touching flag: true from ACTION_DOWN, false after ACTION_UP.
        // onChildDraw uses it to tell a finger-held drag from a released row. Returning false
        // leaves the gesture to the list and the ItemTouchHelper.
        listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    touching = false;
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // Also clears touching on ACTION_UP at the view level, so the flag is reset even when the
        // item listener's onTouchEvent is not reached.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touching = false;
                }
                return false;
            }
        });

        // Attaching the helper makes rows swipeable and routes their drawing through
        // SwipeDeleteCallback.onChildDraw.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeDeleteCallback());
        itemTouchHelper.attachToRecyclerView(listView);

        ImageLoaderManager.getInstance().displayImage(MediaUtils.toAssetUri("common_bg.png"), bgImage);
        items = new ArrayList<>();
        // The empty state shows until the first page arrives and handlerCallback replaces it with
        // the list or the error view.
        showEmpty();
        loadList(false);
    }

    /**
     * Called after every load result. The placeholder row is removed only in load-more mode. Both
     * the refresh and the load-more indicators are stopped, because either one may be running.
     */
    private void finishRefresh() {
        if (refreshing) {
            adapter.delItem(loadMoreEntity);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        refreshing = false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载数据
     *
     * @param more 是否加载更多
     */
    private void loadList(boolean more) {
        // Requests one page of up to 20 messages, authenticated by the stored user id and token as
        // query parameters. Without the key parameter the server returns the first page.
        HttpUrl.Builder builder = HttpUrl.parse("https://club.example/lboard/broadcast/list").newBuilder();
        builder.addQueryParameter("id", LoginHelper.getValue(this, "user_id"));
        builder.addQueryParameter("token", LoginHelper.getValue(this, "user_token"));
        builder.addQueryParameter("limit", "20");

        if (more) {
            // 列表末尾是加载更多项，取其前一条的key作为分页位置
            builder.addQueryParameter("key", items.get(items.size() - 2).getKey());
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        // The callback only posts a message code, so the result is applied later by
        // handlerCallback through the handler.
        HttpClient.execute(request, new NetCallback() {
            @Override
            public void onTaskSucc(Object entity) {
                MessageList list = (MessageList) entity;
                Message msg = Message.obtain();
                msg.what = 2001;
                msg.obj = list;
                handler.sendMessage(msg);
            }

            @Override
            public BaseNet<MessageList> onLoadFinish(String s) throws Exception {
                // The TypeToken keeps the generic type, so Gson builds a BaseNet holding a
                // MessageList rather than untyped maps.
                BaseNet<MessageList> net = new Gson().fromJson(s, new TypeToken<BaseNet<MessageList>>() {}.getType());
                return net;
            }

            @Override
            public void onTaskError(NetError error) {
                handler.obtainMessage(2002).sendToTarget();
            }
        });
    }

    /**
     * 消息处理
     */
    @Override
    public void handlerCallback(Message msg) {
        // The error view is hidden first for every code, and a branch below may show it again.
        // Codes: 2001 page loaded, 2002 load failed, 2003 no more data, 2004 delete succeeded,
        // 2005 delete failed.
        hideError();
        switch (msg.what) {
            case 2001:
                MessageList msgList = (MessageList) msg.obj;
                List<MessageItem> list = msgList.getList();
                // In load-more mode a non-empty page is appended. An empty or null page ends
                // paging without touching the adapter.
                if (refreshing) {
                    if (null != list && list.size() > 0) {
                            items.addAll(list);
                    } else {
                        finishRefresh();
                        break;
                    }
                } else {
                    // A null list is kept as an empty one, so the size() calls in the 2002 and
                    // 2003 branches stay valid later.
                    items = null != list ? list : new ArrayList<MessageItem>();
                }
                finishRefresh();
                // An empty first page shows the error view instead of an empty list.
                if (null == items || items.size() == 0) {
                    showNetError();
                } else {
                    adapter.setItems(items);
                }
                break;
            case 2002:
                finishRefresh();
                if (items.size() != 0) {
                    ToastUtils.show(MyMessageActivity.this, R.string.fail_to_load);
                } else {
                    // With nothing shown yet, the error view (tap to retry) replaces the list.
                    showNetError();
                }
                break;
            case 2003:
                finishRefresh();
                // The toast is shown only when rows are already on screen.
                if (items.size() != 0) {
                    ToastUtils.show(MyMessageActivity.this, R.string.no_more_data);
                }
                break;
            case 2004:
                // After a successful delete the first page is fetched again, so the list matches
                // the server.
                loadList(false);
                ToastUtils.show(MyMessageActivity.this, MyMessageActivity.this.getString(R.string.msg_delete_succ));
                this.deleting = false;
                break;
            case 2005:
                ToastUtils.show(MyMessageActivity.this, MyMessageActivity.this.getString(R.string.msg_delete_fail));
                this.deleting = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onRetry() {
        showEmpty();
        loadList(false);
    }

    /**
     * The placeholder entity is added as the last adapter row and scrolled into view. The page
     * request starts 1000 ms later, and by then the placeholder is the last element that loadList
     * skips when it picks the key.
     */
    @Override
    public final void onLoadMore(RefreshLayout refreshLayout){
        refreshing = true;
        adapter.addItem(loadMoreEntity);
        listView.scrollToPosition(items.size());
        handler.postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                loadList(true);
            }
        },1000);
    }

    @Override
    public final void onRefresh(RefreshLayout refreshLayout) {
        // Clearing the flag makes the next 2001 result replace items rather than append to them.
        refreshing = false;
        loadList(false);
    }

    /**
     * 向左滑动操作回调
     */
    final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * The icons are loaded and tinted red on the first swipe frame, then reused for every
         * later frame.
         */
        boolean iconsReady = false;
        Drawable topIcon;
        Drawable bottomIcon;

        public SwipeDeleteCallback() {
            // No drag directions and only a leftward swipe are allowed, so onMove is never needed
            // to reorder rows.
            super(0 , ItemTouchHelper.LEFT);
            
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            // The row has to be dragged past half its width to count as swiped.
            return 0.5f;
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            return 200L;
        }

        @Override
        public float getSwipeVelocityThreshold(float defaultValue) {
            return 0.0001f;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            // A fling escape velocity this high is out of reach, so a fast flick alone never
            // completes a swipe. Only the dragged distance counts.
            return 1000000f;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * Removal is done by the animator in onChildDraw, not here.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        //记录当前滑动的item位置
        @Override
        public int getSwipeDirs(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
            //获取item位置
            int position = viewHolder.getAdapterPosition();
            // Stores the adapter position of the row the helper is handling. The slide-out
            // animator later reads it to pick the item to delete.
            if (position != swipePosition) {
                swipePosition = position;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Only swipe frames get the icon and slide-out handling. Any other state falls through
            // to the default drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                if (!iconsReady) {
                    topIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_trash_bin_top);
                    bottomIcon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_trash_bin_bottom);
                    topIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    bottomIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    iconsReady = true;
                }

                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int itemWidth = itemView.getRight() - itemView.getLeft();
                // Sizes are in dp scaled by the density, truncated to an int first. At density
                // 2.75 the factor is 2, giving a 42 px square body and a 14 px lid gap.
                int iconTopBottomDistance = 7 * (int)getResources().getDisplayMetrics().density;
                int iconWidth = (int)getResources().getDisplayMetrics().density * 21;
                int iconHeight = (int)getResources().getDisplayMetrics().density * 21;
                int iconStackHeight = iconTopBottomDistance + iconHeight;
                if (dX < 0) {
                    // 垃圾桶盖子随滑动距离旋转打开
                    float degrees = 0;
                    // The lid angle grows linearly from 0 to 67.5 degrees between one third and
                    // two thirds of the row width. With a 1080 px row and dX = -540: (1620 - 1080)
                    // / 1080 * 67.5 = 33.75 degrees. Past 720 px it stays at 67.5.
                    if (Math.abs(dX) > itemWidth / 3 * 2) {
                        degrees = 90f / 4 * 3;
                    } else if (Math.abs(dX) > itemWidth / 3) {
                        degrees = (float) (((Math.abs(dX) * 3 - itemWidth) / itemWidth) * (90f / 4 * 3));
                    }


                    // The icon sits at a fixed spot one sixth of the row width in from the row's
                    // laid-out right edge. The lid's top edge and the body's bottom edge are
                    // centred together vertically on the row.
                    int iconLeft = itemView.getRight() - itemWidth / 6;
                    int iconTop = (itemView.getTop() + itemHeight / 2) - iconStackHeight / 2;
                    int iconRight = iconWidth + itemView.getRight() - itemWidth / 6;
                    int iconBottom = iconTop + iconTopBottomDistance;
                    int bottomIconTop = (itemView.getBottom() - itemHeight / 2) + iconStackHeight / 2 - iconHeight;
                    int bottomIconBottom = bottomIconTop + iconHeight;
                    topIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                    bottomIcon.setBounds(iconLeft, bottomIconTop, iconRight, bottomIconBottom);

                    c.save();
                    // The lid is rotated about the body's top-right corner, so it swings open like
                    // a hinge. save and restore keep the rotation off the body.
                    c.rotate(degrees, iconRight, bottomIconBottom - iconHeight);
                    topIcon.draw(c);
                    c.restore();


                    bottomIcon.draw(c);
                    // 松手后滑过半屏则自动滑出并删除该条消息
                    if (!touching) {
                        // Fires only after the finger is lifted, with the row at least half the
                        // screen width to the left but not yet fully off. With a 1080 px screen,
                        // dX = -600 qualifies.
                        if (dX <= -AppConfig.screenWidth / 2 && dX > -AppConfig.screenWidth) {
                            if (!touching) {
                                // Setting touching here latches the start, so later draw frames do
                                // not start another animator before the next ACTION_UP resets it.
                                touching = true;
                                // Slides the row from its current offset to -screenWidth over 200
                                // ms, speeding up as it goes.
                                ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), dX, -AppConfig.screenWidth);
                                animator.setInterpolator(new AccelerateInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        swipeOffset = (float) animation.getAnimatedValue();
                                        // The delete runs only on the animator's final frame, when
                                        // the row has left the screen to the left.
                                        if (swipeOffset <= -AppConfig.screenWidth) {
                                            swipeOffset = 0;
                                            // The id is read before the local list changes, using
                                            // the position stored by getSwipeDirs.
                                            long id = items.get(swipePosition).getId();

                                            try {
                                                // The id and token are sent as form fields, each
                                                // value converted with toString.
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("id", id);
                                                params.put("token", LoginHelper.getValue(MyMessageActivity.this, "user_token"));
                                                FormBody.Builder builder = new FormBody.Builder();
                                                for (Map.Entry<String, Object> entry : params.entrySet()) {
                                                    builder.add(entry.getKey(), entry.getValue().toString());
                                                }
                                                FormBody requestBody = builder.build();
                                                Request request = new Request.Builder()
                                                        .url(HttpUrl.parse("https://club.example/lboard/broadcast/delete/one"))
                                                        .post(requestBody).build();
                                                HttpClient.execute(request, new NetCallback() {
                                                    @Override
                                                    public void onTaskSucc(Object entity) {
                                                        handler.obtainMessage(2004).sendToTarget();
                                                    }

                                                    @Override
                                                    public BaseNet onLoadFinish(String s) throws Exception {
                                                        BaseNet net = new Gson().fromJson(s, new TypeToken<BaseNet>() {}.getType());
                                                        return net;
                                                    }

                                                    @Override
                                                    public void onTaskError(NetError error) {
                                                        handler.obtainMessage(2005).sendToTarget();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // A failure while building or sending the request is
                                                // only printed, and the local removal below still
                                                // runs.
                                                e.printStackTrace();
                                            }

                                            // The row is removed at once, without waiting for the
                                            // server. The reply only triggers a reload (2004) or a
                                            // failure toast (2005).
                                            items.remove(swipePosition);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                animator.setDuration(200);
                                animator.start();
                            }
                        } else if (dX == -AppConfig.screenWidth) {
                            if (!touching) {
                                // A row resting exactly one screen width to the left, with no
                                // finger down, is drawn back at 0 instead.
                                dX = 0;
                            }
                        }
                    }
                    // While the slide-out animates, its offset overrides the drawn dX. The offset
                    // moves toward -screenWidth, starting from the negative drag position.
                    if (swipeOffset != 0) {
                        dX = swipeOffset;
                    }
                }
            }

            // The default drawing then translates the row by the possibly adjusted dX.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
