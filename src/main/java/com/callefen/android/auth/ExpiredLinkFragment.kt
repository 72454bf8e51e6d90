package com.callefen.android.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.callbacks2.NavClickListener
import com.callefen.android.R

/**
 * Shown when a sign-in link was already used or has expired; its button starts over at
 * onboarding through NavClickListener.
 */
class ExpiredLinkFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_expired_link, container, false)
        view.findViewById<Button>(R.id.expired_link_button).setOnClickListener(NavClickListener(this))
        return view
    }
}
