/*
 * Builds the "newspaper/edition" key from any of four model types or from the two raw strings.
 * Every overload delegates to the string form, so keys built from different types match whenever
 * their codes match.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.Edition
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.store.MemoryItem
import it.taldalor.edicola.models.view.CompactViewEdition

fun toEditionMapKey(compactViewEdition: CompactViewEdition) = toEditionMapKey(compactViewEdition.newspaper, compactViewEdition.edition)

fun toEditionMapKey(downloadedIssue: DownloadedIssue) = toEditionMapKey(downloadedIssue.newspaper, downloadedIssue.edition)

fun toEditionMapKey(memoryItem: MemoryItem) = toEditionMapKey(memoryItem.newspaper, memoryItem.edition)

fun toEditionMapKey(edition: Edition) = toEditionMapKey(edition.newspaper, edition.edition)

/**
 * For newspaper "ABC" and edition "NAZ" the key is "ABC/NAZ".
 */
fun toEditionMapKey(newspaper: String, edition: String): String = "$newspaper/$edition"
