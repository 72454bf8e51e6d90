/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there are shared across that
 * activity; it throws while the fragment is detached.
 */
package com.callefen.android.box

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RequireActivityStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
