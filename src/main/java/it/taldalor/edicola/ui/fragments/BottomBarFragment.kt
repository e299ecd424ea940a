/*
 * Builds a bottom bar with one button per configured menu item and keeps its selection in step
 * with a view model shared across the activity. Buttons are added once the view exists. After
 * that, selection changes coming from the view model mark the matching position as selected. Taps
 * go the other way: the tapped view's id is turned into a position and handed to the view model.
 * The binding exists only between onCreateView and onDestroyView.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.FragmentBottomBarBinding
import it.taldalor.edicola.models.view.BottomMenuItem
import it.taldalor.edicola.ui.views.BottomBarButtonView
import it.taldalor.edicola.viewmodels.BottomBarViewModel

class BottomBarFragment : Fragment() {

    private var _binding: FragmentBottomBarBinding? = null
    /**
     * Throws if read outside the view's lifetime, because _binding is null then.
     */
    private val mBinding get() = _binding!!

    /**
     * Activity scope, so every fragment of the same activity reads and writes the same selection.
     */
    private val mViewModel: BottomBarViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBottomBarBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    private fun setUpViews() {
        // Buttons are added before observing, so any position the view model delivers has a button
        // to refer to.
        addButtonsToBar(DSApplication.settings.configBottomMenu)

        // inizializza i pulsanti secondo la selezione corrente del view model
        mViewModel.selectedButton.observe(viewLifecycleOwner) { item ->
            mBinding.bottomBar.setItemSelected(item.position)
        }

        mBinding.bottomBar.setMOnClickListener { item -> onButtonCliked(item) }
    }

    private fun addButtonsToBar(menuItems: List<BottomMenuItem>) {
        // Each button gets weight 1, so they share the bar equally; with 4 items each takes a
        // quarter.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)

        // With no context, as when detached, no buttons are added.
        context?.let {
            for (menuItem in menuItems) {
                // crea il id del pulsante
                val button = BottomBarButtonView(it)
                // A fresh unique id lets onButtonCliked map a clicked view back to its position.
                button.id = View.generateViewId()
                button.setLabel(menuItem.label)
                // Aggiunge il pulsante al container
                mBinding.bottomBar.addView(button, menuItem.index, params)
                // Starts unselected; the observer then marks the chosen one.
                button.setUnselected()
            }
        }
    }

    // Reazione a un evento di premuta di un tasto
    private fun onButtonCliked(item: View) {
        // An unknown id becomes -1, which is still sent to the view model.
        val index = mBinding.bottomBar.getButtonPosition(item.id) ?: -1
        mViewModel.setSelectedButton(index, null)
    }


}
