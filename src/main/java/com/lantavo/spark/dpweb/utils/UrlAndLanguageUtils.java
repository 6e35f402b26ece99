/*
 * Static URL and locale helpers: take the last route name from a hash-routed or plain URL, reduce
 * a URL to scheme, host, path and fragment, test whether a language tag is right-to-left, and
 * parse only http(s) URLs into java.net.URL.
 */
package com.lantavo.spark.dpweb.utils;

import kotlin.collections.SetsKt;

import kotlin.text.StringsKt;

import android.net.Uri;

import java.net.URL;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

public final class UrlAndLanguageUtils {

    public static final String getLastRouteSegment(String url) {
        String lastSegment = null;
        if (StringsKt.contains(url, "#/", false)) {
            String route = StringsKt.substringAfter(url, "#/", url);
            List segments = StringsKt.split(StringsKt.substringBefore(route, '?', route), new char[]{'/'}, false, 0);
            ListIterator listIterator = segments.listIterator(segments.size());
            // Last non-blank segment of the hash route
            while (listIterator.hasPrevious()) {
                String routeSegment = (String) listIterator.previous();
                if (!StringsKt.isBlank(routeSegment)) {
                    lastSegment = routeSegment;
                    break;
                }
            }
            // Null when every route segment is blank.
            return lastSegment;
        } else {
            return Uri.parse(url).getLastPathSegment();
        }
    }

    public static final String toSimplifiedUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String fragment = uri.getFragment();
            StringBuilder sb = new StringBuilder();
            if (scheme != null) {
                sb.append(scheme).append("://");
            }
            if (host != null) {
                sb.append(host);
            }
            if (path != null && !path.equals("/")) {
                sb.append(path);
            }
            if (fragment != null) {
                sb.append("#").append(fragment);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the input is returned unchanged.
            return url;
        }
    }

    public static final String toHostPathUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            String fragment = uri.getFragment();
            StringBuilder sb = new StringBuilder();
            if (host != null) {
                sb.append(host);
            }
            if (path != null && !path.equals("/")) {
                sb.append(path);
            }
            if (fragment != null) {
                sb.append("#").append(fragment);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    public static final boolean isRtlLanguage(String languageTag) {
        String normalized = null;
        if (languageTag != null) {
            // "ar-EG" gives "ar" and "fa_IR" gives "fa"; Locale.ROOT lower-casing makes "HE" match
            // "he".
            String language = StringsKt.substringBefore(languageTag, '-', languageTag);
            normalized = StringsKt.substringBefore(language, '_', language).toLowerCase(Locale.ROOT);
        }
        Set rtlLanguages = SetsKt.setOf(new String[]{"ar", "he", "iw", "fa", "ur", "ku", "ps", "yi", "dv", "sd", "ug", "arc", "syc", "ks"});
        return normalized != null && rtlLanguages.contains(normalized);
    }

    public static final URL toUrlOrNull(String url) {
        if (StringsKt.startsWith(url, "http://", false) || StringsKt.startsWith(url, "https://", false)) {
            try {
                return new URL(url);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
