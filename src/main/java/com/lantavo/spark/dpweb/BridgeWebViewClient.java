package com.lantavo.spark.dpweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class BridgeWebViewClient extends WebViewClient {

    public final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script is loaded as a javascript: URL. If reading fails, js is null and
        // "javascript:null" is loaded.
        String js = readCustomJs(view.getContext(), "MiniJavascriptBridge.js");
        String injectJs = "javascript:" + js;
        view.loadUrl(injectJs);

        // Messages queued before the page was ready are sent after the script is injected.
        // Clearing the list afterwards stops a later page load from sending them again.
        if (webView.getStartupMessage() != null) {
            for (Message m : webView.getStartupMessage()) {
                webView.dispatchMessage(m);
            }
            webView.setStartupMessage(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Decoding happens before any prefix test. If it fails, the raw url is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }

        String prefix = "yy://return/";
        if (url.startsWith(prefix)) {
            BridgeWebView bridgeWebView = this.webView;
            // The first path segment names the callback, the rest is its data
            HashMap<String, CallBackFunction> callbacks = bridgeWebView.responseCallbacks;
            String[] parts = url.replace("yy://return/", "").split("/");
            String functionName = parts.length >= 1 ? parts[0] : null;
            CallBackFunction function = callbacks.get(functionName);
            String data = null;
            if (url.startsWith("yy://return/_fetchQueue/")) {
                data = url.replace("yy://return/_fetchQueue/", "");
            } else {
                String[] dataParts = url.replace("yy://return/", "").split("/");
                if (dataParts.length >= 2) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 1; i < dataParts.length; i++) {
                        builder.append(dataParts[i]);
                    }
                    data = builder.toString();
                }
            }
            // Callbacks are one-shot and are removed after firing. An unknown name drops the data
            // but still consumes the URL.
            if (function != null) {
                function.onCallBack(data);
                callbacks.remove(functionName);
            }
            return true;
        }

        if (url.startsWith("yy://")) {
            BridgeWebView bridgeWebView = this.webView;
            // Ask the page for its queued messages, only from the main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                BridgeWebView.FetchQueueCallback callback = new BridgeWebView.FetchQueueCallback(bridgeWebView);
                bridgeWebView.loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
                // The key comes from the script string: stripping the prefix and the call
                // parentheses leaves _fetchQueue, which the reply URL's first segment must match.
                bridgeWebView.responseCallbacks.put("javascript:WebViewJavascriptBridge._fetchQueue();"
                        .replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", ""), callback);
            }
            return true;
        }

        // Non-bridge URLs fall back to the default handling with the decoded url.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 获取assets目录下的js，这里是js的assets路径
     *
     * @param customJsPath js路径
     */
    private String readCustomJs(Context context, String customJsPath) {
        InputStream in = null;
        String content = null;
        try {
            // 读取assets目录下的js,返回assets目录下文件的输入流。
            in = context.getAssets().open(customJsPath);

            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();

            String line;
            do {
                line = bf.readLine();
                // Lines are appended without newlines, so the whole script ends up on one line.
                // Dropping whole-line // comments keeps them from commenting out all the code that
                // follows.
                if (line != null && !line.matches("^\\s*\\/\\/.*")) { // 去除//注释
                    sb.append(line);
                }
            } while (line != null);

            bf.close();
            in.close();

            content = sb.toString();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return content;
    }
}
