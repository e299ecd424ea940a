/*
 * Lists the application's info rows vertically and lets the user copy them all to the clipboard as
 * label and text lines, confirmed by a toast.
 */
package it.taldalor.edicola.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentInfoBinding
import it.taldalor.edicola.ui.adapters.InfoRowsAdapter

class InfoFragment : Fragment() {
	private var _binding: FragmentInfoBinding? = null
	/**
	 * Non-null accessor that throws if used before onCreateView or after onDestroyView.
	 */
	private val mBinding get() = _binding!!

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		_binding = FragmentInfoBinding.inflate(inflater, container, false)
		val binding = mBinding
		return binding.root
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
		// The same list backs both the adapter and the copy text, so the copied content matches
		// what is shown.
		val infoRows = (requireActivity().application as DSApplication).infoRows()
		val adapter = InfoRowsAdapter(requireContext(), infoRows)
		val linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
		mBinding.infoRows.layoutManager = linearLayoutManager
		mBinding.infoRows.adapter = adapter

		mBinding.copyAll.setOnClickListener {
			var copyText = ""
			infoRows.forEach {
				// Each row adds its label and text on separate lines; rows (A, "1") and (B, "2")
				// give "A\n1\nB\n2\n".
				copyText = "$copyText${it.label}\n${it.text}\n"
			}
			activity?.let { act ->
				val clipboard: ClipboardManager? = (act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)
				val clip = ClipData.newPlainText(COPIED_INFO_LABEL, copyText)

				clipboard?.setPrimaryClip(clip)

				infoAlert(act, requireContext().resources.getString(R.string.info_page_text_copied))
			}
		}

	}

	private fun infoAlert(context: Context, message: String) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show()
	}

	companion object {
		/**
		 * Label attached to the copied clip.
		 */
		val COPIED_INFO_LABEL = "copied_info"
	}
}
