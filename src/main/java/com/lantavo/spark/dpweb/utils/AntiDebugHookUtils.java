package com.lantavo.spark.dpweb.utils;

import H1.u_2;

import a2.p_2;
import a2.q_2;
import a2.t_2;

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

    /**
     * Returns true on the first positive check; the order only changes how much work runs.
     * Tracing, maps and port checks are not included here.
     */
    public static boolean isDebugHookDetected() {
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
        // Any read or parse failure counts as not traced.
        try {
            File file = new File("/proc/self/status");
            if (!file.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (q_2.i(line, "TracerPid", false)) {
                        // The status line is tab-separated, e.g. "TracerPid:\t1234" gives "1234"
                        // as the second part.
                        List parts = t_2.y(line, new String[]{"\t"}, 6);
                        if (parts.size() >= 2) {
                            Integer tracerId = p_2.c(t_2.F((String) parts.get(1)).toString());
                            // An unparsable value is treated as 0, meaning not traced.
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
                    // Lower-cased with ROOT locale so matching does not depend on the device
                    // language.
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (t_2.j(lower, "frida", false) ||
                            t_2.j(lower, "re.frida.server", false) ||
                            t_2.j(lower, "libfrida", false) ||
                            t_2.j(lower, "gum-js-loop", false)) {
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
        // The connect timeout is 60 ms per port, so the check costs at most about 120 ms when both
        // are closed.
        int[] ports = {27042, 27043};
        for (int port : ports) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 60);
                // Any successful connect counts as detected; refusals and timeouts fall through to
                // the next port.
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
        // Matched against lower-cased lines, so every entry must stay lower case.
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
                        if (t_2.j(lower, sig, false)) {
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
        // File checks run first; a positive result skips the mount scan.
        try {
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Throwable ignored) {
        }
        // indicator: a mount entry mentioning "kernelsu"
        try {
            File mounts = new File("/proc/self/mounts");
            // A missing mounts file ends the check as not detected.
            if (!mounts.exists()) return false;
            try (BufferedReader reader = new BufferedReader(new FileReader(mounts))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (t_2.j(lower, "kernelsu", false)) return true;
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
                    // The "/data/adb" match alone is not enough; it must come with "modules" or
                    // "overlayfs".
                    if (t_2.j(lower, "magisk", false) ||
                            t_2.j(lower, "zygisk", false) ||
                            t_2.j(lower, "/data/adb", false) && (
                                    t_2.j(lower, "modules", false) ||
                                            t_2.j(lower, "overlayfs", false)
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
                    // The second space-separated field of a maps line holds its permissions, e.g.
                    // "r-xp".
                    Object perm = u_2.g(t_2.y(line, new String[]{" "}, 6));
                    String permStr = perm != null ? (String) perm : "";
                    if (t_2.j(permStr, "rwxp", false)) {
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
                    if (t_2.j(line, "memfd:", false)) {
                        String perm = (String) u_2.g(t_2.y(line, new String[]{" "}, 6));
                        if (perm == null) perm = "";
                        if (t_2.j(perm, "r-xp", false) || t_2.j(perm, "rwxp", false)) {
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
                if (line == null) return false;
                String lower = line.toLowerCase(Locale.ROOT);
                // LD_LIBRARY_PATH is also treated as a sign of injected libraries.
                return t_2.j(lower, "ld_preload=", false) ||
                        t_2.j(lower, "ld_library_path=", false);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
