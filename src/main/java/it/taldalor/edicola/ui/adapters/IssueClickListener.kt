/*
 * Callback for a tapped issue cover, with its view, position and issue.
 */
package it.taldalor.edicola.ui.adapters

import android.view.View

import it.taldalor.edicola.models.view.ViewIssue

interface IssueClickListener {
	fun onIssueClick(view: View?, position: Int, issue: ViewIssue?)
}
