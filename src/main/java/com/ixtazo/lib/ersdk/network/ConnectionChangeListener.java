package com.ixtazo.lib.ersdk.network;

public interface ConnectionChangeListener {
    /**
     * @param type the connection type
     * @param connected true if connected
     * @param internetAccess true we can access the internet
     */
    void onConnectionChanged(int type, boolean connected, boolean internetAccess);
}
