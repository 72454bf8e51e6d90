/*
 * Supplies the fragment's arguments Bundle, read afresh on each call. It fails with
 * IllegalStateException naming the fragment when no arguments were set; PinFragment passes it to
 * NavArgsLazy.
 */
package com.callefen.android.box

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Retrieve the Fragment's [Fragment.getArguments] property
 */
class ArgumentsSupplier(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        val fragment = fragment
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
