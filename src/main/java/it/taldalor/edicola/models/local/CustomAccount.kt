/*
 * Extends the Gigya account model with a mutable data field that starts as null.
 */
package it.taldalor.edicola.models.local

import com.gigya.android.sdk.account.models.GigyaAccount

class CustomAccount : GigyaAccount() {

    var data: CustomData? = null

    class CustomData
}
