/*
 * Hosts a YouzanBrowser inside a fragment; subclasses supply the layout and the browser's view id.
 * Each onCreateView inflates a new layout, takes the browser from it and sets a WebViewClient that
 * cancels any load hitting an SSL error. Pause and resume are passed on to the browser, and the
 * browser is destroyed only in onDestroy, not when the view goes.
 */
package com.pelrorex.club.ui.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.basic.YouzanBrowser;

public abstract class BaseYouzanFragment extends Fragment {
  private boolean viewAttached;
  private YouzanBrowser browser;

  @IdRes protected abstract int getBrowserId();

  @LayoutRes protected abstract int getLayoutId();

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The fragment can rebuild its view without passing through onDestroy, so a browser left over
    // from the earlier view is destroyed before it is replaced.
    if (browser != null) {
      browser.destroy();
    }
    View view = inflater.inflate(getLayoutId(), container, false);
    browser = (YouzanBrowser) view.findViewById(getBrowserId());
    viewAttached = true;
    browser.setWebViewClient(new WebViewClient() {
      @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
      }
    });
    return view;
  }

  @Override public void onPause() {
    super.onPause();
    browser.onPause();
  }

  @Override public void onResume() {
    browser.onResume();
    super.onResume();
  }

  @Override public void onDestroyView() {
    viewAttached = false;
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    if (browser != null) {
      browser.destroy();
      browser = null;
    }
    super.onDestroy();
  }

  public final YouzanBrowser getBrowser() {
    // Between onDestroyView and the next onCreateView this returns null, even though the field
    // still holds the old browser.
    return viewAttached ? browser : null;
  }
}
