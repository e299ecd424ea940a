package com.ixtazo.lib.ersdk;

/**
 * The tag and the debug options passed to the JavaScript SDK's initialize() as JSON.
 */
public class ErTag {
    private final String erTag;
    private boolean debug;
    private String debugStreamURL;

    public ErTag(String erTag) {
        this.erTag = erTag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStreamURL(String debugStreamURL) {
        this.debugStreamURL = debugStreamURL;
    }
}
