/*
 * Converts a remote TimoneApi response into the flipper library's Timone model, turning missing
 * newspaper, issue, edition, cover and database values into empty strings. Pages are mapped one to
 * one into Page objects before createSectionList groups them, so pages must be assigned before
 * sections are built.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.TimoneApi
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Section
import it.taldalor.flipper.models.Timone
import java.util.LinkedList

fun TimoneApi.toFlipperTimone() =
    Timone().apply {
        newspaper = this@toFlipperTimone.newspaper?.code.orEmpty()
        newspaperDescription = this@toFlipperTimone.newspaper?.description.orEmpty()
        issue = this@toFlipperTimone.issue?.code.orEmpty()
        issueDescription = this@toFlipperTimone.issue?.description.orEmpty()
        edition = this@toFlipperTimone.edition?.code.orEmpty()
        editionDescription = this@toFlipperTimone.edition?.description.orEmpty()
        version = this@toFlipperTimone.version
        cover_low = this@toFlipperTimone.cover?.cover_low_2x.orEmpty()
        cover_high = this@toFlipperTimone.cover?.cover_high.orEmpty()
        sqllite = this@toFlipperTimone.sqLite.orEmpty()

        // A null pages list yields an empty LinkedList, so createSectionList then returns no
        // sections.
        pages = LinkedList(this@toFlipperTimone.pages?.map { apiPage ->
            Page().apply {
                pgnum = apiPage.page
                secret = apiPage.secret
                section = apiPage.section
                sectionDescription = apiPage.section_description
                pageHeight = apiPage.height
                setPageWidth(apiPage.width)
                pdf = apiPage.pdf
                thumb = apiPage.thumb
                thumb2X = apiPage.thumb_2x
                // Every mapped page starts as not ready and not in the old XML format.
                isReady = false
                isXmlOldVersion = false
            }
        } ?: emptyList())
        sections = createSectionList(pages)
        setGeometries(LinkedList())
    }

// Starts a new section whenever a page's section differs from the previous page's one
fun createSectionList(pages: LinkedList<Page>): LinkedList<Section> {
    val result = LinkedList<Section>()
    var section: Section? = null
    for (page in pages) {
        // Only consecutive runs are merged: sections A, A, B, A give three Section entries, the
        // last A starting a new one, each built from the first page of its run.
        if (section == null || section.section != page.section) {
            section = Section(page)
            result.add(section)
        }
    }
    return result
}
