// Stand-in for Salesforce Marketing Cloud's NotificationMessage (the SDK is not served by the registry): the
// text, open URL and media URL of one push, read from its data ("alert", "_od", "_mediaUrl").
package com.salesforce.marketingcloud.notifications;

import java.util.Map;

public final class NotificationMessage {
    final String alert;
    private final String url;
    private final String mediaUrl;

    public NotificationMessage(Map<String, String> data) {
        alert = data.get("alert");
        url = data.get("_od");
        mediaUrl = data.get("_mediaUrl");
    }

    public String url() {
        return url;
    }

    public String mediaUrl() {
        return mediaUrl;
    }
}
