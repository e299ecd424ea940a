// Stand-in for the OneSignal v5 SDK's LogLevel (the SDK is not served by the registry).
package com.onesignal.debug;

public enum LogLevel { VERBOSE }
