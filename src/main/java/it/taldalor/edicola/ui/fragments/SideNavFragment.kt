/*
 * Shows the side navigation drawer as a RecyclerView of menu items from SideNavViewModel, with
 * optional header and footer views built by the application's factory. onViewCreated injects the
 * view model, adds the header and footer, registers for subscription events, shows an empty menu,
 * then observes the live menu, rebuilding the grid on each non-null emission. Clicks on list items
 * and childless headers go to the host activity; headers with children expand or collapse inside
 * the adapter. Subscription changes refresh the adapter, and onDestroyView unregisters the
 * listener before dropping the binding.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.FragmentSideNavBinding
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.ui.adapters.SideNavAdapter
import it.taldalor.edicola.ui.interfaces.ActivityWithSideNavInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.viewmodels.SideNavViewModel
import it.taldalor.utils.Utils

class SideNavFragment : Fragment(), SubscriptionEventsListenerInterface {

    private var _binding: FragmentSideNavBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val mBinding get() = _binding!!
    private val mViewModel: SideNavViewModel by viewModels()

    /**
     * Created with the fragment, not its view, so each initMenu call reattaches this same adapter.
     */
    private val sideNavAdapter =
        SideNavAdapter { position, menuItem -> onItemClick(position, menuItem) }

    companion object {

        var header: ViewGroup? = null
        var footer: ViewGroup? = null
    }

    /**
     * The host activity must implement ActivityWithSideNavInterface or the cast throws; items that
     * are neither ListItem nor Header are ignored.
     */
    private fun onItemClick(position: Int, menuItem: SideNavItem) {

        if (menuItem is SideNavItem.ListItem) {

            (activity as ActivityWithSideNavInterface).onDrawerListItemClicked(
                menuItem
            )
        } else {

            if (menuItem is SideNavItem.Header) {

                // Headers without children act as plain items, otherwise they expand/collapse
                if (menuItem.totChildren == 0)
                    (activity as ActivityWithSideNavInterface).onDrawerListHeaderItemClicked(
                        menuItem
                    )
                else
                    sideNavAdapter.updateMenuHeaderOnClick(position, menuItem)
            }
        }
    }

    /**
     * Null emissions are skipped, so the previously shown menu stays in place.
     */
    private var menuObserver = Observer<List<SideNavItem>?> { menu ->

        if (menu != null)
            initMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentSideNavBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering here stops onUserSubscriptionStatusChanged from reaching mBinding after it
        // is set to null below.
        DSApplication.subscriptionHandler?.removeSubscriptionEventsListener(this)

        dismissHeader()
        dismissFooter()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
    }

    private fun setUpViews() {

        // Injects dependencies into the view model before its menu is observed.
        requireActivity().application.let {

            (it as DSApplication).appComponent.inject(mViewModel)
        }

        initHeader()
        initFooter()
        DSApplication.subscriptionHandler?.addSubscriptionEventsListener(this)

        // Sets up the grid and adapter at once, so the list is in place before the first menu
        // value arrives.
        initMenu(listOf())
        mViewModel.menu.observe(viewLifecycleOwner, menuObserver)
    }


    private fun initMenu(menuItems: List<SideNavItem>) {

        // One column on normal screens, two on larger ones.
        val lm = if (Utils.isNormalScreen(requireContext())) {

            GridLayoutManager(requireContext(), 1)
        } else {

            GridLayoutManager(requireContext(), 2)
        }

        mBinding.rvSideNavOptions.layoutManager = lm
        mBinding.rvSideNavOptions.adapter = sideNavAdapter

        sideNavAdapter.updateMenuItems(mBinding.rvSideNavOptions, menuItems)

        if (!Utils.isNormalScreen(requireContext())) {

            // Only view type 1 takes a single column; every other type fills both, e.g. a header
            // spans the row while two type-1 items sit side by side.
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                override fun getSpanSize(position: Int): Int {

                    return when (sideNavAdapter.getItemViewType(position)) {
                        2 -> 2
                        1 -> 1
                        0 -> 2
                        else -> 2
                    }
                }
            }
        }
    }

    private fun initHeader() {

        context?.let {

            // If the factory is absent or returns null, the header container stays empty.
            val view = DSApplication.sideNavViewsFactory?.createSideNavHeader(
                it
            )
            view?.let {

                mBinding.sideNavHeaderContainer.addView(view)
            }
        }
    }

    private fun initFooter() {

        context?.let {

            val view: View? = DSApplication.sideNavViewsFactory?.createSideNavFooter(it)
            view?.let {

                mBinding.sideNavFooterContainer.addView(it)
            }
        }
    }

    override fun onUserSubscriptionStatusChanged(subscription: Int) {

        // The overload without a list re-renders the adapter's current items; the subscription
        // code is not used.
        sideNavAdapter.updateMenuItems(mBinding.rvSideNavOptions)
    }

    override fun onUserSubscriptionError(error: String) {}

    private fun dismissFooter() {}

    private fun dismissHeader() {}
}
