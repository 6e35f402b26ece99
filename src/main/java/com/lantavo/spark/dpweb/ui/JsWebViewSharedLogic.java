/*
 * Helpers for pages shown in a web view. They clean a file name down to a short safe token, send
 * stage messages to MiniLogUtils, add a language query parameter to a URL, and build a script that
 * injects a CSS style into the page. The style comes from the config JsWebConfigUtils returns for
 * the URL. A path entry whose path occurs in the current path replaces the URL-level style.
 */
package com.lantavo.spark.dpweb.ui;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.lantavo.spark.dpweb.entity.JsPathEntity;
import com.lantavo.spark.dpweb.entity.JsWebConfigResultDetailEntity;
import com.lantavo.spark.dpweb.utils.JsWebConfigUtils;
import com.lantavo.spark.dpweb.utils.MiniLogUtils;

import org.json.JSONObject;

public final class JsWebViewSharedLogic {
    public static final JsWebViewSharedLogic instance = new JsWebViewSharedLogic();

    private JsWebViewSharedLogic() {
    }

    /**
     * 清理文件名中的路径穿越字符，仅允许字母/数字/._-
     */
    public static String sanitizeFileName(String fileName) {
        // A null name becomes "", which then fails the pattern, so null in gives null out.
        String s = fileName == null ? "" : StringsKt.trim((CharSequence) fileName).toString();
        // Slashes are removed before "..", so " ../a.txt " trims to "../a.txt", then becomes
        // "..a.txt", then "a.txt".
        s = s.replace("/", "").replace("..", "");
        // Anything empty, longer than 64 characters or holding other characters yields null; "a
        // b.txt" fails on the space.
        return new Regex("^[A-Za-z0-9._-]{1,64}$").matches(s) ? s : null;
    }

    /**
     * Logs one stage of a page load (start, template or network load, finish).
     */
    public static void stageLog(String message) {
        MiniLogUtils.outerLog(message);
    }

    public static String appendLanguageParam(String url, String language) {
        if (url == null || url.isEmpty() || language == null || language.isEmpty()) {
            return url;
        }
        // The check ignores case and looks for "language=" anywhere in the URL, so an existing
        // parameter in any case is kept as it is.
        if (StringsKt.contains(url, "language=", true)) {
            return url;
        }
        String separator = StringsKt.contains(url, "?", false) ? "&" : "?";
        return url + separator + "language=" + language;
    }

    public static String buildInjectStyleScript(String url, String currentPath) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        String style = null;
        JsWebConfigResultDetailEntity config = JsWebConfigUtils.instance.getConfig(url);
        if (config != null) {
            style = config.getInjectStyle();
        }
        JsWebConfigUtils instance = JsWebConfigUtils.instance;
        // The config is looked up again for the path entries, and for the same URL it is the same
        // lookup as the one above.
        JsWebConfigResultDetailEntity pathConfig = instance.getConfig(url);
        if (pathConfig != null) {
            Iterable pathList = pathConfig.getPathList();
            if (pathList != null) {
                // Every matching entry with a non-empty style overwrites the previous one, so the
                // last match in list order wins.
                for (JsPathEntity pathEntry : (Iterable<JsPathEntity>) pathList) {

                    if (pathEntry.getPath() == null) {
                        continue;
                    }
                    if (pathEntry.getPath().isEmpty()) {
                        continue;
                    }
                    // The match is a case-sensitive substring test; a null currentPath skips every
                    // path entry and keeps the URL-level style.
                    if (currentPath != null && StringsKt.contains(currentPath, pathEntry.getPath(), false)) {
                        String itemStyle = pathEntry.getInjectStyle();
                        if (itemStyle != null && !itemStyle.isEmpty()) {
                            style = pathEntry.getInjectStyle();
                        }
                    }
                }
            }
        }
        if (style == null || style.isEmpty()) {
            return null;
        }
        // The style is placed inside a JS string literal, escaped so that quotes and line breaks
        // stay part of the text.
        return "(function() {"
                + "  var style = document.createElement('style');"
                + "  style.type = 'text/css';"
                + "  style.innerHTML = " + JSONObject.quote(style) + ";"
                + "  document.head.appendChild(style);"
                + "})();";
    }
}
