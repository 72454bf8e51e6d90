/*
 * Supplies a fragment's argument Bundle to NavArgsLazy, and throws IllegalStateException when the
 * fragment has no arguments.
 */
package com.callefen.android.box

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke() = fragment.arguments
        ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
