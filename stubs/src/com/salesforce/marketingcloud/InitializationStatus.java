// Stand-in for Salesforce Marketing Cloud's InitializationStatus (the SDK is not served by the registry).
package com.salesforce.marketingcloud;

public final class InitializationStatus {
    public enum Status { SUCCESS, FAILED }

    private final Status status;

    InitializationStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }
}
