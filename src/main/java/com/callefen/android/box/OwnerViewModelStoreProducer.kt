/*
 * Casts whatever ownerProducer returns to ViewModelStoreOwner and returns its ViewModelStore; a
 * non-owner throws ClassCastException.
 */
package com.callefen.android.box

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    override fun invoke() =
        (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
