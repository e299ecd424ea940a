/*
 * Shows a two-column grid of editions sorted by description and reports the tapped edition to the
 * parent fragment manager as a fragment result. On first creation the editions and an origin tag
 * come from the arguments, which are then removed from the bundle. After recreation they come from
 * saved state instead, where the list is stored as a Gson JSON string. The result carries the
 * newspaper code, the edition code and the origin tag under SELECTION_RESULT, so the receiver can
 * tell which request it answers.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import it.taldalor.edicola.databinding.FragmentEditionsSelectorBinding
import it.taldalor.edicola.models.view.CompactViewEdition
import it.taldalor.edicola.ui.adapters.CompactViewEditionsGridAdapter

class CompactViewEditionsSelectorFragment :
        Fragment(),
        CompactViewEditionsGridAdapter.ItemClickListener {

    companion object {
        const val ARGUMENT_KEY_EDITIONS = "editions"
        const val ARGUMENT_KEY_JSON_EDITIONS = "json_edition"
        const val ARGUMENT_KEY_FROM = "from"

        const val RESULT_KEY_NEWSPAPER_CODE = "newspaperCode"
        const val RESULT_KEY_EDITION_CODE = "editionCode"
        const val RESULT_KEY_FROM = "from"
        /**
         * Request key that the parent's result listener must register with.
         */
        const val SELECTION_RESULT = "SELECTION_RESULT"
    }

    private var _binding: FragmentEditionsSelectorBinding? = null
    /**
     * Valid only while the view exists; throws otherwise.
     */
    private val mBinding get() = _binding!!

    @Suppress("PropertyName")
    private lateinit var mAdapter: CompactViewEditionsGridAdapter

    @Suppress("PropertyName")
    private lateinit var mFrom: String

    @Suppress("PropertyName")
    private lateinit var mEditions: List<CompactViewEdition>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, since the arguments lost the list after the first read.
        savedInstanceState?.let { bundle ->
            // ottiene il dato dal bundle
            val listType = object : TypeToken<List<CompactViewEdition>>() {}.type
            // The TypeToken keeps the generic element type, so Gson builds CompactViewEdition
            // objects from the stored JSON.
            mEditions = Gson().fromJson(savedInstanceState.getString(ARGUMENT_KEY_JSON_EDITIONS), listType)
            mFrom = savedInstanceState.getString(ARGUMENT_KEY_FROM) ?: ""
        } ?: run {
            // ottiene il dato dagli argomenti
            arguments?.let {
                // A missing key gives an empty list, which later shows the no-items label.
                mEditions = if (it.containsKey(ARGUMENT_KEY_EDITIONS)) it.getSerializable(ARGUMENT_KEY_EDITIONS) as List<CompactViewEdition>
                            else emptyList<CompactViewEdition>()

                mFrom = if (it.containsKey(ARGUMENT_KEY_FROM)) it.getString(ARGUMENT_KEY_FROM) ?: ""
                        else ""

                // una volta salvato il dato, lo si rimuove dagli argomenti
                it.remove(ARGUMENT_KEY_EDITIONS)
                // After removal, recreation depends on onSaveInstanceState having stored both
                // values.
                it.remove(ARGUMENT_KEY_FROM)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val gson = Gson()
        // The JSON string is what onCreate parses back with the TypeToken.
        outState.putString(ARGUMENT_KEY_JSON_EDITIONS, gson.toJson(mEditions))
        // A String is stored here, so getString in onCreate reads it back.
        outState.putSerializable(ARGUMENT_KEY_FROM, mFrom)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEditionsSelectorBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
    }

    private fun setUpViews() {
        // Imposta il layout manager
        mBinding.gridContainer.layoutManager = GridLayoutManager(requireContext(), 2)

        // Imposta l'adapter
        mAdapter = CompactViewEditionsGridAdapter(requireContext(), mEditions.sortedBy { it.editionDescription })
        mAdapter.setClickListener(this)
        mBinding.gridContainer.adapter = mAdapter

        // Empty list: the label replaces the grid.
        if (mEditions.isEmpty()) {
            mBinding.noItemsLabel.visibility = View.VISIBLE
            mBinding.gridContainer.visibility = View.GONE
        } else {
            mBinding.noItemsLabel.visibility = View.GONE
            mBinding.gridContainer.visibility = View.VISIBLE
        }
    }

    // implementazione del ClickListener
    override fun onItemClick(view: View?, position: Int) {
        // getItem may give null; selectItem then does nothing.
        selectItem(mAdapter.getItem(position))
    }

    // invia il risultato della selezione al fragment manager padre
    private fun selectItem(item: CompactViewEdition?) {
        item?.let {
            // Delivered to whichever listener is registered on the parent manager for
            // SELECTION_RESULT.
            parentFragmentManager.setFragmentResult(
                CompactViewEditionsSelectorFragment.SELECTION_RESULT,
                bundleOf(
                    CompactViewEditionsSelectorFragment.RESULT_KEY_NEWSPAPER_CODE to it.newspaper,
                    CompactViewEditionsSelectorFragment.RESULT_KEY_EDITION_CODE to it.edition,
                    CompactViewEditionsSelectorFragment.RESULT_KEY_FROM to mFrom
                )
            )
        }
    }
}
