/*
 * Builds GET, form-POST and multipart requests for one item's comments, hands them to
 * HttpClient.enqueue, and forwards each outcome to a view interface by posting it on mainHandler.
 * Because of this, the callbacks always run on the main thread, whatever thread the network result
 * arrives on. Count, list and upload results arrive as the holder classes CountData, ListData and
 * UploadData. Paging is driven by the caller: requestComments and loadMoreComments share one path
 * that differs only in which view method receives the page. The presenter keeps no state besides
 * the handler, so overlapping calls each report on their own.
 */
package com.pelrorex.club.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.constants.CommentConstants;
import com.pelrorex.club.ui.error.NetErrorHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The comment endpoints of one item ("ref_id" + "ref_type"): the count, the list paged by the key
 * of its last comment, a new comment and its picture upload. Results reach the views on the main
 * thread.
 */
public class CommentPresenter {

    private static final String TAG = CommentPresenter.class.getSimpleName();

    private static final String URL_COUNT = "https://api.club.example/lcomment/count";
    private static final String URL_LIST = "https://api.club.example/lcomment/list";
    private static final String URL_NEW = "https://api.club.example/lcomment/new";
    private static final String URL_IMAGE_UPLOAD = "https://api.club.example/lcomment/image/upload";

    /** The error code of a user barred from commenting; its message holds R.string.user_is_banned_key. */
    private static final int ERRNO_BANNED = 20001;

    /**
     * Bound to the main looper, so every view callback posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Made by the screen it works for; the calls that need a context take it. */
    public CommentPresenter(Activity activity) {
    }

    /** The screen that shows the comment count. */
    public interface CommentCountView {
        void onSuccess(int count);

        void onFailure(int error);
    }

    /** The screen that lists comments and sends them. */
    public interface CommentPostView {
        /** The first page: latestCount is the number of comments of the item. */
        void onSuccess(List<CommentPostBean> list, int latestCount, boolean hasNext);

        void onLoadMoreAllTopics(List<CommentPostBean> list, boolean hasNext);

        void replySucc();

        /** isBan: the user may not comment; cause is then the server's text. */
        void replyFailed(boolean isBan, String cause);

        void uploadPicSucc(String picPath);

        void uploadPicFailed();

        void onFailure(int error);
    }

    /**
     * Result holder of the count call; its count is 0 unless the result sets it.
     */
    static class CountData {
        int count;
    }

    /**
     * Result holder of one page: count is the item's total, has_more tells whether another page
     * follows, and comments is the page itself, which may be null.
     */
    static class ListData {
        int count;
        boolean has_more;
        ArrayList<CommentPostBean> comments;
    }

    /**
     * Result holder of an upload. An empty or missing url counts as a failure in uploadPicture.
     */
    static class UploadData {
        String url;
    }

    public void requestCommentCount(Map<String, String> params, final CommentCountView view) {
        HttpClient.enqueue(HttpClient.buildGetRequest(URL_COUNT, params), new NetCallback<CountData>() {
            @Override
            public void onTaskSucc(final CountData data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is reported as a count of 0 rather than as a failure.
                        view.onSuccess(data == null ? 0 : data.count);
                    }
                });
            }

            @Override
            public void onTaskError(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onFailure(errorCode);
                    }
                });
            }
        });
    }

    /**
     * The first page: allowedParams name the item (ref_id, ref_type), params the page (limit).
     * sourceType is the caller's page name, only logged.
     */
    public void requestComments(Activity activity, Map<String, String> allowedParams, Map<String, String> params,
                                CommentPostView view, String sourceType) {
        // The item fields go in as itemParams and the page fields as params. loadMore is false, so
        // the page reaches onSuccess together with the total count.
        loadMoreComments(activity, params, view, false, allowedParams, sourceType);
    }

    /**
     * A page after params' "key" (no key: the first page). loadMore gives the page to
     * onLoadMoreAllTopics, else to onSuccess; itemParams (may be null) are sent as well.
     */
    public void loadMoreComments(Context context, Map<String, String> params, final CommentPostView view,
                                 final boolean loadMore, Map<String, String> itemParams, String sourceType) {
        // sourceType is used only in this log line.
        Logger.debug(TAG, "comments for " + sourceType);
        Map<String, String> query = new HashMap<String, String>();
        if (itemParams != null) {
            // Item fields are copied first and page fields after, so a key present in both takes
            // the page's value. Neither caller map is changed.
            query.putAll(itemParams);
        }
        query.putAll(params);
        HttpClient.enqueue(HttpClient.buildGetRequest(URL_LIST, query), new NetCallback<ListData>() {
            @Override
            public void onTaskSucc(ListData data) {
                // A missing result or list becomes an empty list, and a missing result also gives
                // count 0 and no next page, so the view always gets a non-null list.
                final List<CommentPostBean> list = data == null || data.comments == null
                        ? new ArrayList<CommentPostBean>() : data.comments;
                final int count = data == null ? 0 : data.count;
                final boolean hasMore = data != null && data.has_more;
                // Example: three comments on the first page reach onSuccess as four entries, with
                // the header at index 0. An empty first page, or any later page, gets no header,
                // so later pages add only plain comments.
                if (!loadMore && !list.isEmpty()) {
                    // The first page opens with the latest-comments section row that
                    // CommentSystemListAdapter draws (CommentSinglePageFragment counts it).
                    CommentPostBean latest = new CommentPostBean();
                    latest.setId(CommentConstants.LATEST_HEADER_ID);
                    list.add(0, latest);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the caller's loadMore flag decides which view method runs; count is
                        // passed only to onSuccess.
                        if (loadMore) {
                            view.onLoadMoreAllTopics(list, hasMore);
                        } else {
                            view.onSuccess(list, count, hasMore);
                        }
                    }
                });
            }

            @Override
            public void onTaskError(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onFailure(errorCode);
                    }
                });
            }
        });
    }

    /** Sends a comment (user_id, pid, content, ref_id, ref_type, ref_title, ref_orig_url, token). */
    public void postComment(final Activity activity, Map<String, String> params, final CommentPostView view) {
        // The fields are sent form-encoded in the POST body.
        Request request = new Request.Builder().url(URL_NEW).post(HttpClient.buildFormBody(params)).build();
        HttpClient.enqueue(request, new NetCallback<Object>() {
            @Override
            public void onTaskSucc(Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result data is not read; the view is only told that the call
                        // succeeded.
                        view.replySucc();
                    }
                });
            }

            @Override
            public void onTaskError(final NetError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message may be empty. banned is true only when the code is
                        // ERRNO_BANNED and the message contains the localized
                        // R.string.user_is_banned_key text, so a banned code with any other
                        // message is reported as a plain failure.
                        String message = error.getErrorMessage();
                        boolean banned = error.getErrorCode() == ERRNO_BANNED && !TextUtils.isEmpty(message)
                                && message.contains(activity.getString(R.string.user_is_banned_key));
                        // Errors with code 10005 go to NetErrorHandler first; the view still gets
                        // replyFailed afterwards.
                        if (error.getErrorCode() == 10005) {
                            NetErrorHandler.handleError(activity, error);
                        }
                        // cause is the server message in every case, not only when banned.
                        view.replyFailed(banned, message);
                    }
                });
            }
        });
    }

    /** Uploads the picture (multipart "image", with params such as the token); gives its URL. */
    public void uploadPicture(Map<String, String> params, String path, final CommentPostView view) {
        // The path is not checked before the request is built.
        File file = new File(path);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null param value is sent as an empty part, because addFormDataPart does not take a
            // null value.
            body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The picture goes last, as part "image", named after the file and typed
        // application/octet-stream. Its bytes are read from disk when the body is written.
        body.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(URL_IMAGE_UPLOAD).post(body.build()).build();
        HttpClient.enqueue(request, new NetCallback<UploadData>() {
            @Override
            public void onTaskSucc(final UploadData data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A success without a URL is reported as a failed upload, so uploadPicSucc
                        // always gets a non-empty URL.
                        if (data == null || TextUtils.isEmpty(data.url)) {
                            view.uploadPicFailed();
                        } else {
                            view.uploadPicSucc(data.url);
                        }
                    }
                });
            }

            @Override
            public void onTaskError(int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error code is dropped, so every failure looks the same to the view.
                        view.uploadPicFailed();
                    }
                });
            }
        });
    }
}
