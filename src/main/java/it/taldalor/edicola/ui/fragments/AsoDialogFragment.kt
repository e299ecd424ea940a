/*
 * Dialog that asks the user about the app. newInstance packs the message, the three button labels
 * and two links into the fragment's arguments, which survive the fragment being recreated.
 * onCreateView reads them back with requireArguments, so an instance made without newInstance
 * throws IllegalStateException. Buttons 1 and 2 run openLink, which turns the banner flag off,
 * opens the link if one is set, and dismisses. Button 3 only dismisses.
 */
package it.taldalor.edicola.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import it.taldalor.edicola.databinding.AsoDialogBinding
import it.taldalor.edicola.utils.PreferencesManager

/** The app-rating banner: its message, two buttons opening their links and one closing it. */
class AsoDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = AsoDialogBinding.inflate(inflater, container, false)
        val args = requireArguments()
        binding.asoMessage.text = args.getString(ARG_MESSAGE)
        binding.asoButton1.text = args.getString(ARG_BUTTON1_TEXT)
        binding.asoButton2.text = args.getString(ARG_BUTTON2_TEXT)
        binding.asoButton3.text = args.getString(ARG_BUTTON3_TEXT)
        binding.asoButton1.setOnClickListener { openLink(args.getString(ARG_BUTTON1_LINK)) }
        binding.asoButton2.setOnClickListener { openLink(args.getString(ARG_BUTTON2_LINK)) }
        // Closing through the third button leaves the PreferencesManager banner flag unchanged,
        // unlike the two link buttons.
        binding.asoButton3.setOnClickListener { dismiss() }
        return binding.root
    }

    private fun openLink(link: String?) {
        // The flag is cleared before the link is checked, so it goes off even when the link is
        // null or empty.
        PreferencesManager.setAsoBannerToShow(requireContext(), false)
        // A null or empty link starts nothing, and the dialog still closes. Any other string is
        // parsed and handed to whichever activity handles ACTION_VIEW for it.
        if (!link.isNullOrEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        dismiss()
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_BUTTON1_TEXT = "button1_text"
        private const val ARG_BUTTON2_TEXT = "button2_text"
        private const val ARG_BUTTON3_TEXT = "button3_text"
        private const val ARG_BUTTON1_LINK = "button1_link"
        private const val ARG_BUTTON2_LINK = "button2_link"

        /**
         * All six values are required, non-null strings; the keys match the constants that
         * onCreateView reads.
         */
        fun newInstance(message: String, button1Text: String, button2Text: String, button3Text: String,
                        button1Link: String, button2Link: String) = AsoDialogFragment().apply {
            arguments = bundleOf(ARG_MESSAGE to message, ARG_BUTTON1_TEXT to button1Text, ARG_BUTTON2_TEXT to button2Text,
                ARG_BUTTON3_TEXT to button3Text, ARG_BUTTON1_LINK to button1Link, ARG_BUTTON2_LINK to button2Link)
        }
    }
}
