/*
 * Checks the utility helpers against inputs built inside Robolectric: native libraries found in
 * base and split APKs made as temporary zips, URLs opened in an activity with or without headers,
 * package signatures judged against the trusted certificate list, registrar components wrapped by
 * name, and work run on the provided executor. Assertions look only at returned values, started
 * activities and the latch.
 */
package app.downloader

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import com.google.firebase.components.ComponentRegistrar
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes a zip of empty entries with the given names; only the entry paths matter to the
     * library search.
     */
    private fun apk(name: String, vararg entries: String): String {
        val file = folder.newFile(name)
        ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)) } }
        return file.path
    }

    @Test
    fun findsNativeLibrariesInTheApks() {
        val context = RuntimeEnvironment.getApplication()
        // The search skips the nested x86 entry in base: the x86 match found below comes from the
        // split, although base is listed first.
        context.applicationInfo.sourceDir = apk("base.apk", "lib/arm64-v8a/libfoo.so", "lib/x86/deep/libfoo.so")
        context.applicationInfo.splitSourceDirs = arrayOf(apk("split.apk", "lib/x86/libfoo.so"))

        assertEquals(context.applicationInfo.sourceDir, BackgroundDownloaderUtils.getSourceDirs(context)[0])
        assertEquals(setOf("arm64-v8a", "x86"), BackgroundDownloaderUtils.getSupportedAbis(context, "libfoo.so").toSet())
        val found = BackgroundDownloaderUtils.findApkWithLibrary(context, arrayOf("x86"), "libfoo.so", h1.i_2("test"))!!
        assertEquals("lib/x86/libfoo.so", found.n!!.name)
        assertTrue(found.m!!.name.endsWith("split.apk"))
        // An ABI with no folder gives null, and a library absent from every APK gives no ABIs.
        assertNull(BackgroundDownloaderUtils.findApkWithLibrary(context, arrayOf("mips"), "libfoo.so", h1.i_2("test")))
        assertEquals(0, BackgroundDownloaderUtils.getSupportedAbis(context, "libbar.so").size)
    }

    @Test
    fun opensUrlsAsTheOptionsSay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A localhost URI; the test only inspects the intents started, so nothing is fetched.
        val uri = Uri.parse("https://localhost/file")

        // Without headers, opening succeeds and starts an activity whose data is the URI.
        assertTrue(BackgroundDownloaderUtils.openUrl(o0.z_2(activity), uri, null))
        assertEquals(uri, shadowOf(activity).nextStartedActivity.data)

        val headers = B1.a_2(A0.b_2(true, mapOf("Authorization" to "token")))
        assertTrue(BackgroundDownloaderUtils.openUrl(o0.z_2(activity), uri, headers))
        val started = shadowOf(activity).nextStartedActivity
        // Headers travel in a bundle extra under "com.android.browser.headers".
        assertEquals("token", started.getBundleExtra("com.android.browser.headers")!!.getString("Authorization"))

        // With these options openUrl returns false and no activity is started.
        assertFalse(BackgroundDownloaderUtils.openUrl(o0.z_2(activity), uri, B1.a_2(A0.b_2(null, null))))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Builds a PackageInfo with the given flags and one Signature per certificate's bytes.
     */
    private fun signed(packageName: String, flags: Int, vararg certs: CertData) = PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.flags = flags }
        signatures = certs.map { Signature(it.bytes) }.toTypedArray()
    }

    @Test
    fun trustsOnlyKnownSingleSignatures() {
        val (first, second) = GoogleCertificates.trustedCerts
        val other = ByteArrayCertData(byteArrayOf(1, 2, 3))
        // Exactly one signature must match a trusted certificate: an unknown one fails, two
        // signatures fail even when both are trusted, and null package info is rejected.
        assertTrue(BackgroundDownloaderUtils.isGoogleSigned(signed("com.example", 0, second)))
        assertFalse(BackgroundDownloaderUtils.isGoogleSigned(signed("com.example", 0, other)))
        assertFalse(BackgroundDownloaderUtils.isGoogleSigned(signed("com.example", 0, first, second)))
        assertFalse(BackgroundDownloaderUtils.isGoogleSigned(null))
        // findMatchingCert returns the very instance that was passed in, hence assertSame.
        assertSame(first, BackgroundDownloaderUtils.findMatchingCert(signed("com.example", 0, first), first, second))

        // The Play Store is held to the first certificate unless it is a system app.
        assertTrue(BackgroundDownloaderUtils.isGoogleSigned(signed("com.android.vending", 0, first)))
        assertFalse(BackgroundDownloaderUtils.isGoogleSigned(signed("com.android.vending", 0, second)))
        assertTrue(BackgroundDownloaderUtils.isGoogleSigned(signed("com.android.vending", ApplicationInfo.FLAG_SYSTEM, second)))
    }

    @Test
    fun wrapsNamedComponentsAndProvidesExecutors() {
        // A factory whose c returns a fixed string, so a wrapped factory can be told apart yet
        // shown to delegate.
        val factory = object : s2.a_2 {
            override fun c(container: s2.h_2?): Any = "created"
        }
        // Same arguments except the first, the name; only the named component is expected to be
        // wrapped.
        val named = a3.a_2("named", null, null, 0, 0, factory, null)
        val unnamed = a3.a_2(null, null, null, 0, 0, factory, null)
        val components = BackgroundDownloaderUtils().processRegistrar(object : ComponentRegistrar {
            override val components = listOf(named, unnamed)
        })
        assertEquals("named", components[0].a)
        // The factory is replaced by a new object that still returns "created".
        assertTrue(components[0].f !== factory)
        assertEquals("created", components[0].f.c(null))
        // The unnamed component comes back as the same object.
        assertSame(unnamed, components[1])

        // The executor from get() must run the task within five seconds, which the latch shows.
        val latch = CountDownLatch(1)
        (BackgroundDownloaderUtils().get() as Executor).execute { latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
    }
}
