/*
 * Downloads one url with OkHttp and hands Glide the response body as a stream, reporting bytes
 * read as they arrive. loadData runs the request synchronously through a client derived from the
 * shared one. An interceptor wraps the body in ProgressResponseBody. cleanup later closes the
 * stream and cancels the call.
 */
package com.pelrorex.club.common.utils.imageloader.progress;

import com.bumptech.glide.Priority;
import com.pelrorex.club.common.net.HttpClient;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 *
 */
public final class OkHttpStreamFetcher implements com.bumptech.glide.load.data.DataFetcher {
  private final String url;

  private InputStream stream;

  private Call call;

  /**
   * Volatile because cancel is called from another thread than the one blocked in loadData; the
   * flag is checked only after execute returns.
   */
  private volatile boolean isCancelled;

  private ProgressCallback progressListener;

  public OkHttpStreamFetcher(String url, ProgressCallback progressListener) {
    this.url = url;
    this.progressListener = progressListener;
  }

  @Override
  public Object loadData(Priority priority) throws Exception{
    return fetchStream();
  }

  private InputStream fetchStream() throws Exception {
    Request.Builder requestBuilder = new Request.Builder().url(url);
    Request request = requestBuilder.build();
    final ProgressListener listener = new ProgressListener() {
      @Override
      public void onBytesRead(long bytesRead, long totalBytes) {
        if (progressListener != null) {
          // Longs are narrowed to int for ProgressCallback, and an unknown length arrives as -1.
          progressListener.onProgressUpdate((int) bytesRead, (int) totalBytes);
        }
      }
    };

    //拦截器，包装响应体以监听读取进度
    Interceptor interceptor = new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
      }
    };

    // A new client, carrying the progress interceptor, is built for each fetch from the app's one
    // client, so it shares its connection pool, dispatcher and settings.
    OkHttpClient client = HttpClient.getClient().newBuilder().addInterceptor(interceptor).build();
    try {
      call = client.newCall(request);
      Response response = call.execute();

      // A cancellation seen after the response arrives closes the body and returns null instead of
      // a stream.
      if (isCancelled) {
        response.body().close();
        return null;
      }

      // The IOException thrown here is caught just below, so a non-success response ends with the
      // stream field's current value, which is null on a first fetch.
      if( !response.isSuccessful() ){
        response.body().close();
        throw new IOException("Unexpected code " + response);
      }

      stream = response.body().byteStream();
    } catch (IOException  e) {
      e.printStackTrace();
    }

    return stream;
  }

  @Override
  public void cleanup() {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // Do nothing.
      }
    }
    if (call != null) {
      call.cancel();
    }
  }

  /**
   * Glide uses this id as the cache key for the fetched data, so it is just the url.
   */
  @Override
  public String getId() {
    return url;
  }

  @Override
  public void cancel() {
    isCancelled = true;
  }
}
