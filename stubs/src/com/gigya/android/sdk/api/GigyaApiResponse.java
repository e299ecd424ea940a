// Stand-in for the Gigya Android SDK's GigyaApiResponse (not served by the registry): the answer to logout,
// which the app does not read.
package com.gigya.android.sdk.api;

public class GigyaApiResponse {
}
