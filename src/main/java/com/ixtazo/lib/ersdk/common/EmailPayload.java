package com.ixtazo.lib.ersdk.common;

/**
 * The JSON a survey sends to write an e-mail.
 */
public class EmailPayload {

    /**
     * Holds one message's recipient and subject as plain public fields, with no accessors.
     */
    public static class EmailMessage {
        public String recipient;
        public String subject;
    }
}
