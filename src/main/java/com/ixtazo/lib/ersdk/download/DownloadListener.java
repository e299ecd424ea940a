package com.ixtazo.lib.ersdk.download;

import java.io.File;

/**
 * Told how a download of the SDK files ended.
 */
public interface DownloadListener {

    void onSuccess();

    /**
     * @param statusCode   the HTTP status, or -1 when no answer came
     * @param error        the error, if any
     * @param responseFile the file that was being written
     */
    void onFailure(int statusCode, Throwable error, File responseFile);
}
