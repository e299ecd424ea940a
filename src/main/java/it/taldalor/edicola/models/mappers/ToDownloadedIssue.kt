/*
 * Builds a DownloadedIssue record from a TimoneApi descriptor, the issue's local folder, a
 * download timestamp and a newsstand code name. Cover paths come from getPathCover, which puts
 * each cover under the folder's COVER subdirectory, named by the MD5 of the remote cover path plus
 * its extension.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.TimoneApi
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.utility.Utility

fun toDownloadedIssue(
    timoneApi: TimoneApi,
    pathTimone: String,
    downloadedDate: Long,
    newstandCodeName: String
): DownloadedIssue = DownloadedIssue().apply {
    // Any missing nested value, such as a null cover or a null cover_high, becomes an empty string
    // rather than null.
    cover_path = timoneApi.cover?.cover_high?.let { getPathCover(pathTimone, it) }?: ""
    cover_path_low = timoneApi.cover?.cover_low_2x?.let { getPathCover(pathTimone, it) }?: ""
    newspaper = timoneApi.newspaper?.code?: ""
    newspaper_description = timoneApi.newspaper?.description?: ""
    issue = timoneApi.issue?.code?: ""
    issue_description = timoneApi.issue?.description?: ""
    edition = timoneApi.edition?.code?: ""
    edition_description = timoneApi.edition?.description?: ""
    version = timoneApi.version?: ""

    this.downloaded_date = downloadedDate
    this.newsstand_code_name = newstandCodeName
}

fun getFolderCover(pathTimone: String): String {
    return "$pathTimone/COVER/"
}

fun getPathCover(pathTimone: String, pathCover: String): String {
    // For pathTimone "/data/x" the result is "/data/x/COVER/", then the MD5 of the cover path,
    // then whatever Utility.getExtension returns for it.
    return getFolderCover(pathTimone)+Utility.MD5(pathCover)+ Utility.getExtension(pathCover)
}
