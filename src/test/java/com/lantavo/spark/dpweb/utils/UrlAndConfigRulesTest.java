/*
 * Pins down the static helpers behind page opening, reporting and the host whitelist: URL parsing
 * and trimming, route segments, RTL language detection, lenient JSON for page settings, and host
 * checks against the stored config. Each case feeds a literal input and checks the exact result,
 * including null for inputs a helper rejects. The whitelist case writes js_config into MMKV itself
 * and clears JsWebConfigUtils.configs before asking, so the answer comes from that stored config.
 */
package com.lantavo.spark.dpweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** URL, language and config rules the page opening, reporting and whitelist rest on. */
@RunWith(RobolectricTestRunner.class)
public class UrlAndConfigRulesTest {

    @Test
    public void urlHelpers() {
        assertEquals("m.lantavo.com", UrlAndLanguageUtils.toUrlOrNull("https://m.lantavo.com/a1/?x=1").getHost());
        // Only web URLs parse; file and javascript schemes give null rather than a URL.
        assertNull(UrlAndLanguageUtils.toUrlOrNull("file:///sdcard/a.html"));
        assertNull(UrlAndLanguageUtils.toUrlOrNull("javascript:alert(1)"));
        // Query, port and user info go; the hash route stays.
        assertEquals("https://m.lantavo.com/a1/index.html#/order/list",
                UrlAndLanguageUtils.toSimplifiedUrl("https://u@m.lantavo.com:8443/a1/index.html?token=s#/order/list"));
        // Scheme and query are dropped; host, path and hash route are kept, so ?x=1 vanishes while
        // #/home stays.
        assertEquals("m.lantavo.com/a1#/home", UrlAndLanguageUtils.toHostPathUrl("https://m.lantavo.com/a1?x=1#/home"));
        // With a hash route the last segment comes from it: "#/a/b/?q=1" drops the query and
        // trailing slash, leaving b.
        assertEquals("b", UrlAndLanguageUtils.getLastRouteSegment("https://m.lantavo.com/a1/#/a/b/?q=1"));
        assertEquals("b", UrlAndLanguageUtils.getLastRouteSegment("https://m.lantavo.com/a1/#/a/b"));
        // Without a hash the last path segment is used, minus the query.
        assertEquals("home.html", UrlAndLanguageUtils.getLastRouteSegment("https://m.lantavo.com/a1/home.html?x=1"));
        assertEquals("home.html", UrlKtxKt.lastPathSegment("https://m.lantavo.com/a1/home.html?x=1"));
    }

    @Test
    public void rtlLanguages() {
        assertTrue(UrlAndLanguageUtils.isRtlLanguage("ar"));
        // Matching ignores case and accepts both - and _ before the region; null is not RTL.
        assertTrue(UrlAndLanguageUtils.isRtlLanguage("AR-EG"));
        assertTrue(UrlAndLanguageUtils.isRtlLanguage("fa_IR"));
        assertFalse(UrlAndLanguageUtils.isRtlLanguage("en-US"));
        assertFalse(UrlAndLanguageUtils.isRtlLanguage(null));
    }

    @Test
    public void pageSettingsAcceptLooseJson() {
        // showBackIcon has no quotes yet parses; a number and a boolean land in string fields as
        // "1" and "true".
        JsHandlerConfigEntity setting = JsonUtil.fromJson("{\"hideHead\":1,showBackIcon:true,\"headerBgColor\":\"#fff\"}", JsHandlerConfigEntity.class);
        assertEquals("1", setting.getHideHead());
        assertEquals("true", setting.getShowBackIcon());
        // toMap keys fields by their JSON names.
        assertEquals("#fff", JsonUtil.toMap(setting).get("headerBgColor"));
        // Truncated JSON yields null instead of an exception.
        assertNull(JsonUtil.fromJson("{\"hideHead\":", JsHandlerConfigEntity.class));
    }

    @Test
    public void onlyTheConfiguredHostIsAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        // This test does not call DPSDK.init, so MMKV is initialised directly under the app's
        // files directory.
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath() + "/mmkv");
        MMKV.defaultMMKV().encode("js_config", "{\"a1\":\"{\\\"url\\\":\\\"https://m.lantavo.com/a1/\\\",\\\"version\\\":\\\"3\\\"}\"}");
        // Clears any config another test left in memory so the lookup reads the one just stored.
        JsWebConfigUtils.configs.clear();

        // Host comparison ignores case and path: M.lantavo.com with another path is allowed.
        assertTrue(JsWebConfigUtils.isHostAllowed("a1", "https://M.lantavo.com/other/page?x=1"));
        assertFalse(JsWebConfigUtils.isHostAllowed("a1", "https://evil.example.com/a1/"));
        // An app id with no config allows nothing; about:blank has no host and is refused.
        assertFalse(JsWebConfigUtils.isHostAllowed("a2", "https://m.lantavo.com/a1/"));
        assertFalse(JsWebConfigUtils.isHostAllowed("a1", "about:blank"));
    }
}
