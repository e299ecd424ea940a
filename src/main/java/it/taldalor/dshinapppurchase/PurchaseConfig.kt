/*
 * Process-wide settings read by PurchaseActivity: the result dialog flag and the entitlement
 * handler.
 */
package it.taldalor.dshinapppurchase

import it.taldalor.dshinapppurchase.interfaces.IEntitlementHandler

object PurchaseConfig {
    var showEntitlementDialog = false

    var entitlementHandler: IEntitlementHandler? = null
}
