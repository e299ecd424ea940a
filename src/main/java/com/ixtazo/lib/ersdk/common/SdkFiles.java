package com.ixtazo.lib.ersdk.common;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded SDK files are kept.
 */
public class SdkFiles {

    public static File getSdkDir(Context context) {
        return new File(context.getFilesDir(), "ersdk");
    }

    /**
     * @return the survey page.
     */
    public static File getIndexFile(Context context) {
        return new File(getSdkDir(context), "index.html");
    }

    /**
     * @return the JavaScript SDK.
     */
    public static File getSdkFile(Context context) {
        return new File(getSdkDir(context), "ersdk.js");
    }
}
