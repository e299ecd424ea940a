/*
 * Callbacks that signal whether a purchase check completed or failed.
 */
package it.taldalor.dshinapppurchase.interfaces

interface ICheckPurchasesListener {

	fun onCheckCompleted()
	fun onCheckFailed()
}
