package com.ixtazo.lib.ersdk;

/**
 * Represents runtime exceptions thrown by ErSDK.
 */
public class ErSdkRuntimeException extends RuntimeException
{
    public ErSdkRuntimeException() {
        super();
    }

    public ErSdkRuntimeException(String message) {
        super(message);
    }
}
