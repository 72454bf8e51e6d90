/*
 * Producer function that returns the wrapped fragment unchanged on every call.
 */
package com.callefen.android.box

import androidx.fragment.app.Fragment

/**
 * Retrieve the Fragment itself
 */
class FragmentOwner(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
