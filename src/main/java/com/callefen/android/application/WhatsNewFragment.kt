/*
 * Shows a what's-new screen whose title is formatted with the version passed in the navigation
 * arguments. Its close button gets a NavClickListener and is handed to a window-insets listener
 * set on the root view.
 */
package com.callefen.android.application

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import app.callbacks2.NavClickListener
import callbacks.WhatsNewArgs
import com.callefen.android.R
import app.callbacks.CallbackDispatcher as CloseButtonInsetsListener

class WhatsNewFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_whats_new, container, false)

        val title = view.findViewById<TextView>(R.id.version_title)

        // navArgs is read lazily on first access, so although it is declared below, it is filled
        // from the fragment's arguments here; missing arguments throw at this point.
        title.text = resources.getString(R.string.whats_new_main_title, navArgs.version)

        val button: Button = view.findViewById<Button>(R.id.close_button)
        button.setOnClickListener(NavClickListener(this))
        // Lets the close button react to the window insets of the root view
        ViewCompat.setOnApplyWindowInsetsListener(view, CloseButtonInsetsListener(button))
        return view
    }

    val navArgs: WhatsNewArgs by navArgs()

    companion object {
        const val ZERO_VALUE = 0
    }
}
