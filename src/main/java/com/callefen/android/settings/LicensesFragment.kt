/*
 * Shows a static licenses screen whose toolbar navigation icon is handled by NavClickListener and
 * whose window insets go to the shared INSET_WINDOW listener, imported here as
 * LicensesInsetListener.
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
import app.callbacks2.NavClickListener
import app.callbacks.ScreenDispatcher.INSET_WINDOW as LicensesInsetListener

class LicensesFragment : Fragment() {
    
    companion object {
        const val INITIAL_VALUE = 0
    }
    
    // Creates the UI for the fragment.
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
        // No view binding is kept, so there is no onDestroyView cleanup.
        val view = inflater.inflate(R.layout.fragment_licenses, container, false)
        
        ViewCompat.setOnApplyWindowInsetsListener(view, LicensesInsetListener)
        
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_licenses)
        toolbar.setNavigationOnClickListener(NavClickListener(this))
        
        return view
    }
}
