/*
 * Explains a failed security check with a reason code and a Chinese message for reporting.
 * runSecurityChecks repeats the checks of SecurityProtector.verifyIntegrity in the same order and
 * names the first failing stage in a (stage, code, message) triple. For the environment and
 * injection stages, it drills down through detectDebugOrHook or detectProcessInjection to find the
 * specific cause. Each detector returns the first probe that hits, and it falls back to a generic
 * code when none hits or a probe throws.
 */
package com.lantavo.spark.dpweb.security;

import kotlin.Pair;
import kotlin.Triple;

import com.lantavo.spark.dpweb.utils.AntiDebugHookUtils;

/**
 * 功能：安全校验错误码映射工具
 */
public final class SecurityErrorMapper {

    private SecurityErrorMapper() {
    }

    static {
        new SecurityErrorMapper();
    }

    /**
     * Probes run in a fixed order, so when several tools are present only the first match is
     * reported: tracer, debugger, Frida in maps, Frida port, Xposed class, Substrate class.
     */
    public static final Pair<String, String> detectDebugOrHook() {
        try {
            if (AntiDebugHookUtils.isTraced()) {
                return new Pair<>("SEC_HOOK_TRACERPID", "检测到 TracerPid > 0（被调试）");
            }
            if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) {
                return new Pair<>("SEC_HOOK_DEBUGGER_ATTACHED", "检测到系统调试器挂接");
            }
            if (AntiDebugHookUtils.hasFridaInMaps()) {
                return new Pair<>("SEC_HOOK_FRIDA_MAPS", "maps 中检测到 Frida 特征");
            }
            if (AntiDebugHookUtils.isFridaPortOpen()) {
                return new Pair<>("SEC_HOOK_FRIDA_PORTS", "检测到 Frida 默认端口活动");
            }
            // A successful Class.forName means the framework class is loadable in this process;
            // the usual ClassNotFoundException is swallowed so the next probe still runs.
            try {
                Class.forName("de.robv.android.xposed.XposedBridge");
                return new Pair<>("SEC_HOOK_XPOSED", "检测到 Xposed 框架");
            } catch (Throwable ignore) {
            }
            try {
                Class.forName("com.saurik.substrate.MS");
                return new Pair<>("SEC_HOOK_SUBSTRATE", "检测到 Substrate 框架");
            } catch (Throwable ignore) {
            }
            // A generic hook signal is refined by the injection detectors, so this method may
            // return one of the SEC_PROC codes instead of a SEC_HOOK code.
            if (AntiDebugHookUtils.isDebugHookDetected()) {
                return detectProcessInjection();
            }
            // Reached when none of the specific probes above reproduces the problem.
            return new Pair<>("SEC_HOOK_DEBUG_DETECTED", "检测到调试/Hook环境");
        } catch (Throwable ignored) {
            return new Pair<>("SEC_HOOK_DEBUG_DETECTED", "检测到调试/Hook环境");
        }
    }

    /**
     * Never reports success: when every check passes it still returns the ensureSafe/SEC_UNKNOWN
     * triple. It only gives a meaningful answer after verifyIntegrity has returned false.
     */
    public static final Triple<String, String, String> runSecurityChecks(android.content.Context context) {
        if (!SecurityProtector.isEnvironmentClean()) {
            Pair<String, String> hookCause = detectDebugOrHook();
            return new Triple<>("preventHookAndDebug", hookCause.getFirst(), hookCause.getSecond());
        }
        // The order matches verifyIntegrity, so the stage named is the first one that would have
        // failed there.
        if (AntiDebugHookUtils.isDebugHookDetected()) {
            Pair<String, String> injectionCause = detectProcessInjection();
            return new Triple<>("preventProcessInjection", injectionCause.getFirst(), injectionCause.getSecond());
        }
        if (!SecurityProtector.verifySignature(context)) {
            return new Triple<>("preventTamper", "SEC_TAMPER_SIGNATURE_MISMATCH", "宿主签名校验失败，疑似被篡改");
        }
        if (!SecurityProtector.verifyResourceDigests(context)) {
            return new Triple<>("verifyModuleResourceIntegrity", "SEC_RESOURCE_INTEGRITY_FAIL", "模块资源完整性校验失败");
        }
        return new Triple<>("ensureSafe", "SEC_UNKNOWN", "未知安全风险");
    }

    /**
     * Root and injection probes, first match wins: Magisk, KernelSU, suspicious libraries in maps,
     * rwx pages, memfd regions, then preload environment variables. If a probe throws, the generic
     * code is returned.
     */
    public static final Pair<String, String> detectProcessInjection() {
        try {
            if (AntiDebugHookUtils.hasMagisk()) {
                return new Pair<>("SEC_PROC_MAGISK_ARTIFACTS", "检测到 Magisk/Zygisk 相关文件或挂载");
            }
            if (AntiDebugHookUtils.hasKernelSu()) {
                return new Pair<>("SEC_PROC_KERNELSU_ARTIFACTS", "检测到 KernelSU 相关文件或挂载");
            }
            if (AntiDebugHookUtils.hasXposedInMaps()) {
                return new Pair<>("SEC_PROC_LIBS_MAPS", "maps 中检测到可疑库（Xposed/Riru/Magisk/Frida 等）");
            }
            if (AntiDebugHookUtils.hasRwxMapping()) {
                return new Pair<>("SEC_PROC_WRITABLE_EXEC", "存在可写且可执行的内存页 (rwxp)");
            }
            if (AntiDebugHookUtils.hasMemfdRegion()) {
                return new Pair<>("SEC_PROC_MEMFD_EXEC", "检测到 memfd 可执行页");
            }
            if (AntiDebugHookUtils.hasLdPreloadEnv()) {
                return new Pair<>("SEC_PROC_ENV_PRELOAD", "检测到环境变量注入 (LD_PRELOAD/LD_LIBRARY_PATH)");
            }
            return new Pair<>("SEC_PROCESS_INJECTION_DETECTED", "检测到进程注入风险");
        } catch (Throwable ignored) {
            return new Pair<>("SEC_PROCESS_INJECTION_DETECTED", "检测到进程注入风险");
        }
    }
}
