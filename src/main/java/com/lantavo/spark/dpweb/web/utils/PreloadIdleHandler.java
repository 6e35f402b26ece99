package com.lantavo.spark.dpweb.web.utils;

import G1.k_2;

import H1.u_2;
import H1.y_2;

import T1.q_2;

import android.app.Activity;
import android.os.MessageQueue;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lantavo.spark.dpweb.ui.LollipopFixedWebView;
import com.lantavo.spark.dpweb.ui.PreloadWebView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs once when the looper goes idle; it starts one WebView load per URL and reports the outcome
 * through the helper.
 */
public final class PreloadIdleHandler implements MessageQueue.IdleHandler {
   public final BaseWebPreLoadHelper helper;
   public final List urls;

   public PreloadIdleHandler(BaseWebPreLoadHelper webPreLoadHelper, List urls) {
      this.helper = webPreLoadHelper;
      this.urls = urls;
   }

   @Override
   public final boolean queueIdle() {
      BaseWebPreLoadHelper helper = this.helper;
      List urls = this.urls;
      y_2 emptySet = y_2.a;
      Object result;

      try {
         Activity activity = helper.activity;
         // If the activity is gone before any load starts, every URL is reported as failed and the
         // result is marked as interrupted by the lifecycle.
         if (activity.isFinishing() || activity.isDestroyed()) {
            helper.notifyResult(new PreloadResult(emptySet, u_2.l(urls), true));
            return false;
         }

         int total = urls.size();
         AtomicInteger finishedCount = new AtomicInteger(0);
         // Shared by all of the per-URL clients so that the overall result is reported only once,
         // after total loads have finished.
         AtomicBoolean completed = new AtomicBoolean(false);
         LinkedHashSet<String> successUrls = new LinkedHashSet<>();
         LinkedHashSet<String> failedUrls = new LinkedHashSet<>();

         for (String url : (List<String>) urls) {
            q_2 webViewRef = new q_2<>();
            PreloadWebView.getInstance();
            WebView view = PreloadWebView.obtainWebView(activity);
            WebSettings settings = view.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(false);
            // -1 is WebSettings.LOAD_DEFAULT, the normal cache behaviour.
            settings.setCacheMode(-1);
            webViewRef.a = view;
            // Per-URL guard so that a single page counts toward finishedCount only once, even if
            // the client receives several finish or error events.
            AtomicBoolean finished = new AtomicBoolean(false);
            ((LollipopFixedWebView) webViewRef.a).setWebViewClient(new BaseWebPreLoadHelper$preLoadUrls$1$1$1$1(
                  helper, url, finished, webViewRef, successUrls, failedUrls, finishedCount, total, completed));
            ((LollipopFixedWebView) webViewRef.a).loadUrl(url);
            // The WebViews are kept on the helper so that release can destroy them later.
            if (helper.webViews == null) {
               helper.webViews = new ArrayList<>();
            }

            ArrayList webViews = helper.webViews;
            if (webViews != null) {
               webViews.add(webViewRef.a);
            }
         }

         result = k_2.a;
      } catch (Throwable e) {
         result = G1.f_2.a(e);
      }

      // A failure while setting up the loads reports all URLs as failed, clears the preloading
      // flag and sets interrupted to false through the default mask.
      Throwable error = G1.e_2.a(result);
      if (error != null) {
         G1.d_2[] params = new G1.d_2[2];
         params[0] = new G1.d_2<>("url", "");
         params[1] = new G1.d_2<>("error_note", error.getMessage());
         K.b_2.a(params);
         helper.setPreloading(false);
         helper.notifyResult(new PreloadResult(emptySet, u_2.l(urls), false, 4, null));
      }

      // Returning false removes this handler, so the preload runs on a single idle pass only.
      return false;
   }
}
