package com.pelrorex.club.common.utils.imageloader.progress;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.s;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 *
 */
public final class OkHttpStreamFetcher implements com.bumptech.glide.load.a.c {
  private final String url;

  private InputStream stream;

  private okhttp3.e call;

  /**
   * This is volatile because the cancel flag is set from another thread while the fetch is
   * running.
   */
  private volatile boolean isCancelled;

  private ProgressCallback progressListener;

  public OkHttpStreamFetcher(String url, ProgressCallback progressListener) {
    this.url = url;
    this.progressListener = progressListener;
  }

  @Override
  public Object a(Priority priority) throws Exception{
    return fetchStream();
  }

  private InputStream fetchStream() throws Exception {
    x.a requestBuilder = new x.a().a(url);
    x request = requestBuilder.b();
    final ProgressListener listener = new ProgressListener() {
      @Override
      public void onBytesRead(long bytesRead, long totalBytes) {
        if (progressListener != null) {
          // Both values are cast from long to int. Sizes above Integer.MAX_VALUE wrap, and an
          // unknown total arrives as -1.
          progressListener.onProgressUpdate((int) bytesRead, (int) totalBytes);
        }
      }
    };

    //拦截器，包装响应体以监听读取进度
    s interceptor = new s() {
      @Override
      public z a(s.a chain) throws IOException {
        z originalResponse = chain.a(chain.a());
        return originalResponse.h().a(new ProgressResponseBody(originalResponse.g(), listener)).a();
      }
    };

    // A new client, carrying the progress interceptor, is built for each fetch.
    v client = new v.a().a(interceptor).a();
    try {
      call = client.a(request);
      z response = call.a();

      // Cancellation is checked only after the call has returned. A cancelled fetch returns null.
      if (isCancelled) return null;

      // A response that is not successful throws. That exception, like other IOExceptions here, is
      // printed and a null stream is returned.
      if( !response.c() ){
        throw new IOException("Unexpected code " + response);
      }

      stream = response.g().d();
    } catch (IOException  e) {
      e.printStackTrace();
    }

    return stream;
  }

  @Override
  public void a() {
    // Close errors are ignored so that the call is still cancelled afterwards.
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // Do nothing.
      }
    }
    if (call != null) {
      call.b();
    }
  }

  @Override
  public String b() {
    return url;
  }

  @Override
  public void c() {
    isCancelled = true;
  }
}
