/*
 * Starts preloading a list of URLs once the message queue goes idle. For each URL it obtains a
 * WebView, sets its storage and cache options, and attaches a PreloadWebViewClient that shares one
 * set of counters and URL sets with every other client in the batch. It then starts the load and
 * records the view on the helper. Returning false makes the handler run only once.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Ref;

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
      EmptySet emptySet = EmptySet.INSTANCE;
      Throwable error = null;

      try {
         Activity activity = helper.activity;
         // A finishing or destroyed activity gets no loads. Every URL is reported as failed with
         // interruptedByLifecycle true, and the handler ends.
         if (activity.isFinishing() || activity.isDestroyed()) {
            helper.notifyResult(new PreloadResult(emptySet, CollectionsKt.toSet(urls), true));
            return false;
         }

         // These counters and sets are created once and handed to every client, so all loads in
         // this batch update the same state. total is the number of URLs.
         int total = urls.size();
         AtomicInteger finishedCount = new AtomicInteger(0);
         AtomicBoolean completed = new AtomicBoolean(false);
         LinkedHashSet<String> successUrls = new LinkedHashSet<>();
         LinkedHashSet<String> failedUrls = new LinkedHashSet<>();

         for (String url : (List<String>) urls) {
            // The view is held in a Ref so the client built below refers to the same WebView that
            // is loaded and stored.
            Ref.ObjectRef webViewRef = new Ref.ObjectRef<>();
            PreloadWebView.getInstance();
            WebView view = PreloadWebView.obtainWebView(activity);
            WebSettings settings = view.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(false);
            // The normal cache behaviour.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webViewRef.element = view;
            AtomicBoolean finished = new AtomicBoolean(false);
            ((LollipopFixedWebView) webViewRef.element).setWebViewClient(new PreloadWebViewClient(
                  helper, url, finished, webViewRef, successUrls, failedUrls, finishedCount, total, completed));
            ((LollipopFixedWebView) webViewRef.element).loadUrl(url);
            // helper.webViews is created on first use. Each view is added only after its load has
            // started, so a throw partway through leaves the earlier views recorded.
            if (helper.webViews == null) {
               helper.webViews = new ArrayList<>();
            }

            ArrayList webViews = helper.webViews;
            if (webViews != null) {
               webViews.add(webViewRef.element);
            }
         }
      } catch (Throwable e) {
         error = e;
      }

      // A failure while setting up the loads reports all URLs as failed and sets interrupted to
      // false through the default mask.
      if (error != null) {
         helper.notifyResult(new PreloadResult(emptySet, CollectionsKt.toSet(urls), false, 4, null));
      }

      return false;
   }
}
