/*
 * Opens a stream from the context's assets or raw resources and copies it through one shared read
 * loop into memory, decoded as UTF-8. A failure becomes an IllegalStateException naming the asset
 * or resource id.
 */
package com.gartetro.iab.internal.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text of an asset or of a raw resource.
 */
public class AssetReader {

    private final Context context;

    public AssetReader(Context context) {
        this.context = context;
    }

    public String loadFile(String fileName) {
        try {
            return read(context.getAssets().open(fileName));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + fileName, e);
        }
    }

    public String loadRawResource(int resourceId) {
        try {
            return read(context.getResources().openRawResource(resourceId));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + resourceId, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each read fills up to 4096 bytes, and only the n bytes actually read are written.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream whether the loop finishes or throws.
            in.close();
        }
    }
}
