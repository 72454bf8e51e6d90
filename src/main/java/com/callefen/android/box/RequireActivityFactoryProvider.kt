/*
 * Returns the host activity's default ViewModel factory; requireActivity throws
 * IllegalStateException while the fragment is detached.
 */
package com.callefen.android.box

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class RequireActivityFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
