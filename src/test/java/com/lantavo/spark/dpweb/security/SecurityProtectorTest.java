package com.lantavo.spark.dpweb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.lantavo.spark.dpweb.utils.AntiDebugHookUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import kotlin.Triple;

@RunWith(RobolectricTestRunner.class)
public class SecurityProtectorTest {

    /** The certificate whose SHA-256 the manifest's miniApp_expected_cert_digest holds. */
    static final byte[] TEST_CERT = "com.lantavo.en.sparkapp test certificate".getBytes(StandardCharsets.US_ASCII);

    /**
     * Each call replaces the signing info of the same package, so the last certificate given wins.
     */
    private static Application signWith(byte[] cert) {
        Application app = RuntimeEnvironment.getApplication();
        // This is the PackageInfo the shadow PackageManager hands out, so SecurityProtector sees
        // the change.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(cert)});
        info.signingInfo = signingInfo;
        return app;
    }

    @Test
    public void signatureMustMatchManifestDigest() {
        // Unsigned package: no certificate to compare.
        assertFalse(SecurityProtector.verifySignature(RuntimeEnvironment.getApplication()));
        assertTrue(SecurityProtector.verifySignature(signWith(TEST_CERT)));
        // Any other certificate has a different digest.
        assertFalse(SecurityProtector.verifySignature(signWith("another certificate".getBytes(StandardCharsets.US_ASCII))));
        // Without a digest manifest among the assets the resource check has nothing to refuse.
        assertTrue(SecurityProtector.verifyResourceDigests(RuntimeEnvironment.getApplication()));
    }

    /**
     * A HotSpot JVM on Linux keeps its JIT code cache in rwxp pages, just what an injected hook
     * leaves in a process. The checks see it: integrity fails even with the right signature, and
     * the mapper names the step and code the security alert shows.
     */
    @Test
    public void writableExecutableMemoryFailsIntegrityWithItsCode() {
        Application app = signWith(TEST_CERT);
        // A precondition on the host JVM. On other hosts the test fails here, not on the checks
        // below.
        assertTrue(AntiDebugHookUtils.hasRwxMapping());

        assertFalse(SecurityProtector.verifyIntegrity(app));
        // The first of the three values is the failing step and the second is its code.
        Triple<String, String, String> failure = SecurityErrorMapper.runSecurityChecks(app);
        assertEquals("preventHookAndDebug", failure.getFirst());
        assertEquals("SEC_PROC_WRITABLE_EXEC", failure.getSecond());
        // The process-injection check on its own gives the same code.
        assertEquals("SEC_PROC_WRITABLE_EXEC", SecurityErrorMapper.detectProcessInjection().getFirst());
    }
}
