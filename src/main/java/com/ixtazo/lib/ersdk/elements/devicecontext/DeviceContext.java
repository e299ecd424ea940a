package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * The app and the device an event comes from.
 */
public class DeviceContext {
	public App app;
	public Device device;
}
