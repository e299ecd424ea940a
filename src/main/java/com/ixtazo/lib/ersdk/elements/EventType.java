package com.ixtazo.lib.ersdk.elements;

/**
 * Type of a tracked event; its name goes to the JavaScript SDK.
 */
public enum EventType {
	elementInViewChanged
}
