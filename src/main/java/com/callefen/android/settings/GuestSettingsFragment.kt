/*
 * Builds the settings screen shown to guests: a toolbar, an app version label and a set of
 * tappable rows. Every click, including the toolbar's navigation icon, goes to
 * GuestSettingsClickListener, which receives this fragment and an integer: 0 for the toolbar and 1
 * to 6 for the rows.
 */
package com.callefen.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.callefen.android.R
import com.callefen.android.databinding.FragmentGuestSettingsBinding
import app.settings.ui.BottomInsetListener
import app.settings.ui.GuestSettingsClickListener

class GuestSettingsFragment : Fragment() {
    
    companion object {
        /**
         * Passed to BottomInsetListener together with the version label view.
         */
        const val INITIAL_VALUE = 0
    }
    
    var binding: FragmentGuestSettingsBinding? = null
    
    // Inflates the UI for this fragment.
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_guest_settings, container, false)
        
        binding = FragmentGuestSettingsBinding.bind(view)
        
        // Insets for the root view are handed to a BottomInsetListener built around the version
        // label rather than the root itself.
        ViewCompat.setOnApplyWindowInsetsListener(
          view,
          BottomInsetListener(binding!!.appVersion, INITIAL_VALUE)
        )
        
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_guest_settings)
        toolbar.setNavigationOnClickListener(GuestSettingsClickListener(this, 0))
        
        // The version text is formatted from the version_label string resource with a hard-coded
        // version string, not read from the installed package at run time.
        binding!!.appVersion.text = getString(R.string.version_label, "3.2.14")
        
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    // Called immediately after the onCreateView is executed.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Row listeners are attached once the binding exists, and each row's integer must match
        // the case GuestSettingsClickListener handles for it.
        binding!!.getStarted.setOnClickListener(GuestSettingsClickListener(this, 1))
        binding!!.twitterPage.setOnClickListener(GuestSettingsClickListener(this, 2))
        binding!!.facebookPage.setOnClickListener(GuestSettingsClickListener(this, 3))
        binding!!.privacyLabel.setOnClickListener(GuestSettingsClickListener(this, 4))
        binding!!.tosLabel.setOnClickListener(GuestSettingsClickListener(this, 5))
        binding!!.licensesLabel.setOnClickListener(GuestSettingsClickListener(this, 6))
    }
}
