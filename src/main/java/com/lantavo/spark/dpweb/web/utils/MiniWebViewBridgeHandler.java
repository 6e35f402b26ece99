/*
 * Receives each message the H5 page sends over the WebView bridge and dispatches it by its action
 * name. Outside debug mode, it first checks the page's host against the whitelist configured for
 * the mini app and drops calls from any other host without replying. Actions handled here are
 * served by the SDK, the jsHelper, the host view or the activity, and any reply goes back through
 * the CallBackFunction when one is supplied. Unhandled actions, and auth-code requests that can
 * defer to a channel, are parsed as custom events and passed to the DPApp for the current appId.
 * An Exception during dispatch becomes an error reply and a log line.
 */
package com.lantavo.spark.dpweb.web.utils;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import androidx.fragment.app.FragmentActivity;

import com.lantavo.spark.dpweb.BridgeHandler;
import com.lantavo.spark.dpweb.BridgeWebView;
import com.lantavo.spark.dpweb.CallBackFunction;
import com.lantavo.spark.dpweb.entity.JsCustomEventMsgEntity;
import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity;
import com.lantavo.spark.dpweb.entity.JsHandlerEntity;
import com.lantavo.spark.dpweb.entity.JsWebConfigResultDetailEntity;
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils;
import com.lantavo.spark.dpweb.utils.JsonUtil;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;
import com.lantavo.spark.dpweb.utils.UrlAndLanguageUtils;
import com.lantavo.spark.dpweb.web.DPSDK;
import com.lantavo.spark.dpweb.web.dpapp.DPApp;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public final class MiniWebViewBridgeHandler implements BridgeHandler {
    public final BridgeWebView webView;
    public final MiniWebViewJsHelper jsHelper;

    /**
     * The handler keeps no state of its own beyond these two references. Per-call context such as
     * appId, the host view and the activity is read from jsHelper on every call.
     */
    public MiniWebViewBridgeHandler(final BridgeWebView webView, final MiniWebViewJsHelper miniWebViewJsHelper) {
        this.webView = webView;
        this.jsHelper = miniWebViewJsHelper;
    }

    @Override
    public final void handler(final String data, final CallBackFunction function) {
        // The same appId selects the whitelist config below and the DPApp that receives unhandled
        // calls.
        final String appId = this.jsHelper.appId;
        // 通过 H5 访问 WebView 域名判断控制 JSB 能力
        final String pageUrl = this.webView.getUrl();
        URL parsedUrl;
        String urlHost;
        if (pageUrl != null && (parsedUrl = UrlAndLanguageUtils.toUrlOrNull(pageUrl)) != null) {
            urlHost = parsedUrl.getHost();
        } else {
            urlHost = null;
        }
        // An unparsable or missing page URL (anything but http/https) becomes an empty host, which
        // the whitelist check below rejects.
        final String currentHost = urlHost == null ? "" : urlHost;
        // In debug configuration the whitelist check is skipped entirely, so a page on any host,
        // or with no host, reaches the dispatch.
        if (!DPSDK.INSTANCE.getDPSdkConfig().getIsDebug()) {
            final JsWebConfigResultDetailEntity config = JsWebConfigUtils.getConfig(appId);
            final List<String> whiteListedUrls = (config != null) ? config.getWhiteListedUrls() : null;
            // The host is matched as a substring of each whitelist entry; the call is allowed if
            // any one entry matches.
            if (currentHost.isEmpty() || whiteListedUrls == null || whiteListedUrls.isEmpty() || !whiteListedUrls.stream().anyMatch(url -> StringsKt.contains(url, currentHost, false))) {
                // A rejected call never invokes function, so the page gets no reply. A host that
                // appears anywhere inside an entry passes, including inside a longer host name,
                // while a missing config or an empty list rejects every host.
                MiniLogUtils.INSTANCE.outerLog(('W'+"ebView host not "+'i'+"n whitelist: host="+ currentHost));
                return;
            }
        }
        // host is read before the try, so only failures inside the try are turned into error
        // replies.
        final MiniWebViewHost host = this.jsHelper.host;
        try {
            // A null parse result ends the call silently. A parse exception goes to the catch
            // below and is reported through function.
            final JsHandlerEntity jsHandlerEntity = JsonUtil.fromJson(data, JsHandlerEntity.class);
            if (jsHandlerEntity == null) {
                return;
            }
            // When the referenced activity is gone, every action gets the same error reply and
            // nothing is dispatched.
            final FragmentActivity baseActivity = this.jsHelper.activityRef.get();
            if (baseActivity == null) {
                if (function != null) {
                    function.onCallBack(WebCallbackUtils.INSTANCE.createErrorJson(0, "", "activity is null"));
                }
                return;
            }
            final DPSDK sdk = DPSDK.INSTANCE;
            // dpApp is looked up for every call, but it is used only when the call ends up
            // unhandled.
            final DPApp dpApp = sdk.getDPApp(appId);
            final String action = jsHandlerEntity.getAction();
            // Whatever is not handled here is passed on to the mini app as H5 data.
            boolean handled = action != null && action.length() != 0;
            // handled starts true for any non-empty action. The switch clears it where the call
            // must go on to dpApp, and a null or empty action skips the switch and goes straight
            // there.
            if (handled) {
                switch (action) {
                    case "getSdkInfo": {
                        if (function != null) {
                            // Success replies in this switch pass 1 to createJson, and error
                            // replies pass 0 to createErrorJson.
                            function.onCallBack(WebCallbackUtils.INSTANCE.createJson(1, MapsKt.mapOf(new Pair<>("version", "2.0.0"))));
                        }
                        break;
                    }
                    case "navigateBack": {
                        // navigateBack, closeWebview, openMiniApp, webviewConfig and jsbReady
                        // never call function, so the page receives no reply for them.
                        host.popWebViewBack(jsHandlerEntity.getSteps());
                        break;
                    }
                    case "getAuthCode": {
                        // Resolves in one of three ways. A non-empty auth code is returned to the
                        // page. Otherwise, a non-empty channel defers to dpApp. Otherwise, a
                        // global error is reported and an error reply is sent.
                        final String authCode = sdk.getAuthCode();
                        if (authCode != null && authCode.length() != 0) {
                            if (function != null) {
                                function.onCallBack(WebCallbackUtils.INSTANCE.createJson(1, MapsKt.mapOf(
                                        new Pair<>("authCode", authCode), new Pair<>("authCodeType", "saasToken"))));
                            }
                            break;
                        }
                        final String sdkChannel = sdk.getChannel();
                        // When no auth code exists but a channel is set, the call is passed on to
                        // the DPApp, as for the customEvent form below.
                        if (sdkChannel != null && sdkChannel.length() != 0) {
                            handled = false;
                            break;
                        }
                        // The global error is reported even when function is null, so the failure
                        // is recorded even without a callback.
                        sdk.reportGlobalError("AUTH_CODE_UNAVAILABLE", "authCode is unavailable");
                        if (function != null) {
                            function.onCallBack(WebCallbackUtils.INSTANCE.createErrorJson(0, "AUTH_CODE_UNAVAILABLE", "authCode is unavailable"));
                        }
                        break;
                    }
                    case "closeWebview": {
                        // Finishing the activity tears the page down with it, so no reply is sent.
                        baseActivity.finish();
                        break;
                    }
                    case "getSystemInfo": {
                        MiniWebViewJsHelper.getSystemInfo(baseActivity, function);
                        break;
                    }
                    case "getWebviewConfig": {
                        final JsHandlerConfigEntity currentJsHandlerConfigEntity = host.getCurrentJsHandlerConfigEntity();
                        if (function != null) {
                            function.onCallBack(WebCallbackUtils.INSTANCE.createJson(1, currentJsHandlerConfigEntity));
                        }
                        break;
                    }
                    case "canIUse": {
                        MiniWebViewJsHelper.canIUse(jsHandlerEntity, function);
                        break;
                    }
                    case "goToESIMSettings": {
                        MiniWebViewJsHelper.goToESIMSettings(baseActivity, function);
                        break;
                    }
                    case "openMiniApp": {
                        // target is read as JSON with appId and path. A target that is not JSON,
                        // or has no appId, leaves appId empty and path null. An appId without a
                        // path keeps the appId, because getString throws on the missing path only
                        // after appId is set. In every case the mini app is still opened.
                        final String target = jsHandlerEntity.getTarget();
                        String targetAppId = "";
                        String path = null;
                        if (target != null && target.length() != 0) {
                            try {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(target);
                                } catch (Exception e) {
                                    jsonObject = null;
                                }
                                if (jsonObject != null) {
                                    final String value = jsonObject.getString("appId");
                                    targetAppId = value != null ? value : "";
                                    path = jsonObject.getString("path");
                                }
                            } catch (Throwable e) {
                            }
                        }
                        // copyDPApp receives both the current and the target appId, and it is
                        // called even when the target appId is empty.
                        final DPApp miniApp = DPSDK.INSTANCE.copyDPApp(appId, targetAppId);
                        miniApp.open(baseActivity, path);
                        break;
                    }
                    case "openWebview": {
                        this.jsHelper.openWebview(baseActivity, jsHandlerEntity, function);
                        break;
                    }
                    case "getMiniAppConfig": {
                        MiniWebViewJsHelper.getMiniAppConfig(jsHandlerEntity, function);
                        break;
                    }
                    case "webviewConfig": {
                        Object pageSetting;
                        try {
                            // A pageSetting that fails to parse, or parses to null, is ignored
                            // with no reply.
                            pageSetting = JsonUtil.fromJson(jsHandlerEntity.getPageSetting(), JsHandlerConfigEntity.class);
                        } catch (Throwable e) {
                            pageSetting = null;
                        }
                        final JsHandlerConfigEntity jsHandlerConfigEntity = (JsHandlerConfigEntity) pageSetting;
                        if (jsHandlerConfigEntity != null) {
                            host.updatePageSetting(jsHandlerConfigEntity);
                        }
                        break;
                    }
                    case "setClipboardData": {
                        MiniWebViewJsHelper.setClipboardData(baseActivity, jsHandlerEntity, function);
                        break;
                    }
                    case "jsbReady": {
                        host.jsbReady();
                        break;
                    }
                    default: {
                        // data is parsed a second time here, because the first parse into
                        // JsHandlerEntity carries no eventType.
                        final JsCustomEventMsgEntity jsCustomEventMsgEntity = JsonUtil.fromJson(data, JsCustomEventMsgEntity.class);
                        // Only a customEvent whose eventType is getAuthCode is answered here. Any
                        // other unknown action, or a customEvent of another type, is left
                        // unhandled and goes to dpApp.
                        if (!action.equals("customEvent") || !Intrinsics.areEqual((jsCustomEventMsgEntity != null) ? jsCustomEventMsgEntity.getEventType() : null, "getAuthCode")) {
                            handled = false;
                            break;
                        }
                        final String authCode = sdk.getAuthCode();
                        if (authCode != null && authCode.length() != 0) {
                            if (function != null) {
                                final WebCallbackUtils callbackUtils = WebCallbackUtils.INSTANCE;
                                final Pair[] authCodeFields = new Pair[2];
                                authCodeFields[0] = new Pair<>("authCode", sdk.getAuthCode());
                                authCodeFields[1] = new Pair<>("authCodeType", "saasToken");
                                function.onCallBack(callbackUtils.createJson(1, MapsKt.mapOf(authCodeFields)));
                            }
                            break;
                        }
                        final String sdkChannel = sdk.getChannel();
                        // As for the direct getAuthCode action, a set channel passes the event
                        // on to the DPApp.
                        if (sdkChannel != null && sdkChannel.length() != 0) {
                            handled = false;
                            break;
                        }
                        // This branch ends the same way as the direct getAuthCode action, with a
                        // global error report and an error reply.
                        sdk.reportGlobalError("AUTH_CODE_UNAVAILABLE", "authCode is unavailable");
                        if (function != null) {
                            function.onCallBack(WebCallbackUtils.INSTANCE.createErrorJson(0, "AUTH_CODE_UNAVAILABLE", "authCode is unavailable"));
                        }
                        break;
                    }
                }
            }
            // For unhandled calls, data is parsed again as a custom event. A null result drops the
            // call with no reply. Otherwise dpApp receives the raw data, the parsed entity and the
            // callback.
            if (!handled && data != null) {
                final JsCustomEventMsgEntity eventEntity = JsonUtil.fromJson(data, JsCustomEventMsgEntity.class);
                if (eventEntity == null) {
                    return;
                }
                dpApp.handleH5Data(baseActivity, data, eventEntity, function);
            }
        }
        catch (Exception ex) {
            // The error reply is guarded on its own, so a callback that throws cannot stop the log
            // line below.
            try {
                if (function != null) {
                    function.onCallBack(WebCallbackUtils.INSTANCE.createErrorJson(0, "", ex.getMessage()));
                }
            }
            catch (Throwable t) {
            }
            final MiniLogUtils logUtils = MiniLogUtils.INSTANCE;
            final StringBuilder sb = new StringBuilder("Handle H5 data exception: ");
            sb.append(ex.getMessage());
            logUtils.outerLog(sb.toString());
        }
    }
}
