/*
 * Robolectric tests for ZipUtility and UUIDHandler. The zip helper writes each name/text pair as
 * an entry of bundle.zip in the temporary folder. The tests unpack that file in place with
 * unpackZip and into a given folder with unpackZipFolder, check that an entry pointing outside the
 * target is refused, and pin both getHash forms to fixed strings.
 */
package it.taldalor.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UtilsPackageTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * TemporaryFolder.newFile fails when the file already exists, so each test can call this only
     * once.
     */
    private fun zip(vararg entries: Pair<String, String>): File {
        val file = tmp.newFile("bundle.zip")
        ZipOutputStream(FileOutputStream(file)).use { out ->
            for ((name, text) in entries) {
                out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()); out.closeEntry()
            }
        }
        return file
    }

    @Test
    fun unpacksTheAppNewsstandBundle() {
        val zip = zip("index.html" to "<html/>", "js/app.js" to "go()")
        val dir = zip.parentFile!!.path + "/"
        assertTrue(ZipUtility.unpackZip(dir, zip.name))
        assertEquals("<html/>", File(dir, "index.html").readText())
        assertEquals("go()", File(dir, "js/app.js").readText())

        val target = tmp.newFolder("edicola")
        File(target, "old.html").writeText("old")
        assertTrue(ZipUtility.unpackZipFolder(zip, target))
        // A file that was in the target before unpacking must be gone afterwards.
        assertFalse(File(target, "old.html").exists())
        assertEquals("go()", File(target, "js/app.js").readText())
    }

    @Test
    fun refusesAnEntryOutsideTheTarget() {
        val zip = zip("../evil.txt" to "x")
        assertFalse(ZipUtility.unpackZipFolder(zip, tmp.newFolder("out")))
        // The entry would land in the temporary root, one level above out, so its absence shows
        // that nothing was written outside the target.
        assertFalse(File(tmp.root, "evil.txt").exists())
    }

    @Test
    fun hashesDeviceIdWithSecretAndUrls() {
        // MD5("dev:secret") in Base64, without the trailing newline
        assertEquals("jxC4eFMgnurtTI8bJJwFAg==", UUIDHandler.getHash("dev", "secret"))
        // The one-argument form gives 32 lowercase hex digits rather than Base64.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", UUIDHandler.getHash("a"))
    }
}
