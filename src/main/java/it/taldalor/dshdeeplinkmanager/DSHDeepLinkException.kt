/*
 * Signals a deep link that is malformed, unhandled or rejected by a rule.
 */
package it.taldalor.dshdeeplinkmanager

class DSHDeepLinkException(message: String) : Exception(message)
