/*
 * Supplies, on request, a list of MainActivity.BottomButtonRule values.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.ui.activities.MainActivity

interface BottomButtonsRulesProvider {
    fun getBottomButtonsRules(): List<MainActivity.BottomButtonRule>
}
