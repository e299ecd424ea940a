package com.ixtazo.lib.ersdk;

/**
 * Represents exceptions thrown by ErSDK.
 */
public class ErSdkException extends Exception
{
    public ErSdkException() {
        super();
    }

    public ErSdkException(String message) {
        super(message);
    }
}
