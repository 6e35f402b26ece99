/*
 * Looks for signs of tracing, hooking frameworks and root tools. It reads /proc/self files, tests
 * fixed file paths and tries local TCP ports. Each check catches any Throwable and then returns
 * false, so a file that is missing or cannot be read counts as no detection. isDebugHookDetected
 * combines six checks in a fixed order; isTraced, hasFridaInMaps and isFridaPortOpen are not part
 * of it and must be called separately.
 */
package com.lantavo.spark.dpweb.utils;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Locale;

/**
 * Frida / Xposed / KernelSU 等调试与 Hook 检测
 */
public final class AntiDebugHookUtils {

    public static final AntiDebugHookUtils instance = new AntiDebugHookUtils();

    private AntiDebugHookUtils() {
    }

    public static boolean isDebugHookDetected() {
        // The OR short-circuits, so checks run in this order and stop at the first true; the maps
        // scans come before the file path probes.
        return hasXposedInMaps()
                || hasRwxMapping()
                || hasMemfdRegion()
                || hasLdPreloadEnv()
                || hasMagisk()
                || hasKernelSu();
    }

    /**
     * Check /proc/self/status TracerPid.
     * A non-zero value means the process is being traced.
     */
    public static boolean isTraced() {
        // A status line looks like "TracerPid:\t1234"; splitting on the tab gives "1234", and 1234
        // > 0 means traced. A value that is not a number counts as 0.
        try {
            File file = new File("/proc/self/status");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The prefix test is case-sensitive and only the first TracerPid line is used;
                    // a line without a tab is skipped.
                    if (StringsKt.startsWith(line, "TracerPid", false)) {
                        List parts = StringsKt.split(line, new String[]{"\t"}, false, 0);
                        if (parts.size() >= 2) {
                            Integer tracerId = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) parts.get(1)).toString());
                            return (tracerId != null ? tracerId : 0) > 0;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Scan /proc/self/maps for Frida-related library / thread names.
     */
    public static boolean hasFridaInMaps() {
        try {
            File file = new File("/proc/self/maps");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lowercasing with Locale.ROOT makes the match ignore case the same way under
                    // every device locale.
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (StringsKt.contains(lower, "frida", false) ||
                            StringsKt.contains(lower, "re.frida.server", false) ||
                            StringsKt.contains(lower, "libfrida", false) ||
                            StringsKt.contains(lower, "gum-js-loop", false)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Attempt connections to Frida's default ports on 127.0.0.1.
     */
    public static boolean isFridaPortOpen() {
        // Each connect has a 60 ms timeout, so with both ports closed the call can block about 120
        // ms.
        int[] ports = {27042, 27043};
        for (int port : ports) {
            try (Socket socket = new Socket()) {
                // A refused or timed-out connect throws, the exception is ignored and the next
                // port is tried; the socket is closed by try-with-resources either way.
                socket.connect(new InetSocketAddress("127.0.0.1", port), 60);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Scan /proc/self/maps for Xposed / EdXposed / Riru / Substrate and other hook indicators.
     */
    public static boolean hasXposedInMaps() {
        // The list also holds Magisk and Frida names, so this scan fires on those as well as on
        // Xposed-type frameworks.
        String[] signatures = {
                "xposed",
                "edxp",
                "riru",
                "magisk",
                "zygisk",
                "libzygisk",
                "substrate",
                "libsubstrate",
                "sandhook",
                "whale",
                "frida",
                "libfrida",
                "gum-js-loop",
                "re.frida.server"
        };
        try {
            File file = new File("/proc/self/maps");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase(java.util.Locale.ROOT);
                    for (String sig : signatures) {
                        // A plain substring test on the lowercased line, so a signature inside any
                        // longer path or name also matches.
                        if (StringsKt.contains(lower, sig, false)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Check common KernelSU indicators.
     */
    public static boolean hasKernelSu() {
        String[] paths = {
                "/data/adb/ksu",
                "/data/adb/KernelSU",
                "/data/adb/ksud",
                "/dev/ksu",
                "/system/bin/ksud"
        };
        // One existing path is enough; an exception while probing ends the path checks and moves
        // on to the mount scan.
        try {
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Throwable ignored) {
        }
        // indicator: a mount entry mentioning "kernelsu"
        try {
            File mounts = new File("/proc/self/mounts");
            // Without a readable mounts file only the path probes count.
            if (!mounts.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(mounts))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (StringsKt.contains(lower, "kernelsu", false)) return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Check common Magisk indicators.
     */
    public static boolean hasMagisk() {
        String[] paths = {
                "/sbin/.magisk",
                "/sbin/.magisk/magisk",
                "/init.magisk.rc",
                "/cache/magisk.log",
                "/data/adb/magisk",
                "/data/adb/zygisk",
                "/data/adb/modules",
                "/data/adb/modules_update"
        };
        // Same two-step scheme as hasKernelSu: fixed paths first, then a scan of the process's
        // mount entries.
        try {
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Throwable ignored) {
        }
        // indicator: a mount entry mentioning "magisk" or "zygisk", or a module overlay under /data/adb
        try {
            File mounts = new File("/proc/self/mounts");
            if (!mounts.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(mounts))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    // && binds tighter than ||, so "/data/adb" alone does not match; it needs
                    // "modules" or "overlayfs" on the same line, while "magisk" or "zygisk" match
                    // by themselves.
                    if (StringsKt.contains(lower, "magisk", false) ||
                            StringsKt.contains(lower, "zygisk", false) ||
                            StringsKt.contains(lower, "/data/adb", false) && (
                                    StringsKt.contains(lower, "modules", false) ||
                                            StringsKt.contains(lower, "overlayfs", false)
                            )) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Detect RWX (read-write-execute) memory mappings in /proc/self/maps.
     */
    public static boolean hasRwxMapping() {
        try {
            File file = new File("/proc/self/maps");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A maps line reads "start-end perms offset dev inode path"; the second field
                    // after splitting on spaces is the permission set, such as "r-xp". A line with
                    // too few fields gives "".
                    Object perm = CollectionsKt.getOrNull(StringsKt.split(line, new String[]{" "}, false, 0), 1);
                    String permStr = perm != null ? (String) perm : "";
                    // Only private mappings that are readable, writable and executable match; a
                    // shared "rwxs" mapping does not.
                    if (StringsKt.contains(permStr, "rwxp", false)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Detect executable memfd regions in /proc/self/maps.
     */
    public static boolean hasMemfdRegion() {
        try {
            File file = new File("/proc/self/maps");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only memfd-backed mappings are examined; their permissions must include
                    // execute to count.
                    // ART maps its own JIT code cache as memfd:jit-cache / memfd:jit-zygote-cache
                    // in every app process; those are not injected code.
                    if (StringsKt.contains(line, "memfd:", false)
                            && !StringsKt.contains(line, "jit-cache", false) && !StringsKt.contains(line, "jit-zygote-cache", false)) {
                        // Both read-execute and read-write-execute memfd mappings count; a
                        // read-only or read-write memfd does not.
                        String perm = (String) CollectionsKt.getOrNull(StringsKt.split(line, new String[]{" "}, false, 0), 1);
                        if (perm == null) perm = "";
                        if (StringsKt.contains(perm, "r-xp", false) || StringsKt.contains(perm, "rwxp", false)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Check LD_PRELOAD environment variable for injected libraries.
     */
    public static boolean hasLdPreloadEnv() {
        try {
            File file = new File("/proc/self/environ");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // environ is NUL-separated, so the first line holds the whole environment
                String line = reader.readLine();
                // An empty environ file reports no preload.
                if (line == null) return false;
                String lower = line.toLowerCase(Locale.ROOT);
                // Any LD_LIBRARY_PATH entry counts too, not only LD_PRELOAD.
                return StringsKt.contains(lower, "ld_preload=", false) ||
                        StringsKt.contains(lower, "ld_library_path=", false);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
