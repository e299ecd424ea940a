/*
 * Checks how an issue's SQLite database is read and how a page PDF is rendered. The first test
 * builds a small database and checks the element and jump boxes from
 * SQLiteTimoneHelper.loadGeometry, and how loadArticle groups an article's elements, subheadings,
 * signature and images. The second writes a one-page PDF and checks that PDFUtility.saveImage
 * leaves a JPEG of the page's size at the page's low path. TemporaryFolder gives each test a fresh
 * root and deletes it afterwards.
 */
package it.taldalor.utility

import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.geometry.GeometryElement
import it.taldalor.flipper.models.geometry.GeometryJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IssueFilesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun loadsGeometriesAndAnArticleFromTheIssueDatabase() {
        val path = File(tmp.root, "sqlite.db").path
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            // geometry_signature and geometry_image copy geometry_element's columns and stay
            // empty. Article 7's elements are a headline, text, a subheading and text at
            // priorities 1 to 4. Only element 2 has a geometry, on page 1.
            listOf(
                "CREATE TABLE element_type(id INTEGER, name TEXT)",
                "CREATE TABLE element(id INTEGER, article_id INTEGER, type_id INTEGER, priority INTEGER, content TEXT)",
                "CREATE TABLE signature(article_id INTEGER, priority INTEGER, content TEXT)",
                "CREATE TABLE image(article_id INTEGER, priority INTEGER, path TEXT, caption TEXT)",
                "CREATE TABLE geometry_element(id INTEGER, element_id INTEGER, page INTEGER, x REAL, y REAL, width REAL, height REAL, priority INTEGER)",
                "CREATE TABLE geometry_signature AS SELECT * FROM geometry_element",
                "CREATE TABLE geometry_image AS SELECT * FROM geometry_element",
                "CREATE TABLE jump(id INTEGER, from_page INTEGER, to_page INTEGER, x REAL, y REAL, width REAL, height REAL)",
                "INSERT INTO element_type VALUES (1, 'text'), (2, 'headline'), (3, 'subheading')",
                "INSERT INTO element VALUES (1, 7, 2, 1, 'Titolo'), (2, 7, 1, 2, 'Testo uno'), (3, 7, 3, 3, 'Occhiello'), (4, 7, 1, 4, 'Testo due')",
                "INSERT INTO signature VALUES (7, 1, 'Mario Rossi')",
                "INSERT INTO image VALUES (7, 1, 'img/7.jpg', 'Didascalia')",
                "INSERT INTO geometry_element VALUES (1, 2, 1, 0.1, 0.2, 0.5, 0.25, 2)",
                "INSERT INTO jump VALUES (2, 1, 5, 0.8, 0.9, 0.1, 0.05)"
            ).forEach { execSQL(it) }
            close()
        }

        val geometries = SQLiteTimoneHelper.loadGeometry(path)
        // Geometry 1 points at element 2, and the articleId 7 comes from that element's
        // article_id.
        val element = geometries.filterIsInstance<GeometryElement>().single()
        assertEquals(7, element.articleId)
        assertEquals(1, element.page)
        assertEquals(0.25, element.height, 0.0)
        // The jump row becomes a GeometryJump from page 1 to page 5.
        val jump = geometries.filterIsInstance<GeometryJump>().single()
        assertTrue(jump.isJump)
        assertEquals(1, jump.page)
        assertEquals(5, jump.to_page)

        // The box is at 100,200 with size 50 by 40. (150,200) lies on its right and top edges and
        // counts as inside. (151,220) is one past the right edge and (120,199) is one above the
        // top, so neither does.
        element.setReal_x(100); element.setReal_y(200); element.setReal_width(50); element.setReal_height(40)
        assertTrue(element.checkClick(150, 200))
        assertFalse(element.checkClick(151, 220))
        assertFalse(element.checkClick(120, 199))

        val article = SQLiteTimoneHelper.loadArticle(path, 7)
        // elements is keyed by type id. Type 2, the headline, gives the title. The two type 1
        // texts are joined with a space in priority order. The type 3 subheading goes to
        // subheadings.
        assertEquals("Titolo", article.elements.get(2))
        assertEquals("Testo uno Testo due", article.elements.get(1))
        assertEquals(listOf("Occhiello"), article.subheadings)
        assertEquals("Mario Rossi", article.signature)
        // images is keyed by priority, here 1.
        assertEquals("img/7.jpg", article.images.get(1).path)
    }

    @Test
    fun savesThePagePdfAsAJpegOfItsSize() {
        // A one-page PDF whose MediaBox is 200 by 300.
        val pdfFile = File(tmp.root, "p1abc.pdf").apply {
            writeText(
                "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
                    "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
                    "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >> endobj\n" +
                    "trailer << /Root 1 0 R >>\n%%EOF\n"
            )
        }
        // Only secret and pdf are set. The paths come from the secret: p1abc.pdf, the file written
        // above, and p1abc_low.jpg.
        val page = Page().apply { secret = "p1abc"; pdf = "x/1.pdf" }
        val folder = tmp.root.path + "/"
        val tmpFile = File(tmp.root, "1_low_temp")
        PDFUtility.saveImage(tmpFile.path, page, page.getPathPDF(folder), page.getPathLow(folder))

        // The temp path given to saveImage is gone afterwards. The low file begins with the JPEG
        // start-of-image bytes FF D8.
        assertFalse(tmpFile.exists())
        val low = File(page.getPathLow(folder))
        assertEquals(listOf(0xFF, 0xD8), low.readBytes().take(2).map { it.toInt() and 0xFF })
        val bitmap = BitmapFactory.decodeFile(low.path)
        // The bitmap has the MediaBox's size, 200 by 300.
        assertEquals(200, bitmap.width)
        assertEquals(300, bitmap.height)
        // The source PDF is left in place.
        assertTrue(pdfFile.exists())
    }
}
