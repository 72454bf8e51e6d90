package com.callefen.android.box

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Retrieve the [ViewModelStore] from an [ownerProducer]
 *
 * @param ownerProducer callback that will return a [ViewModelStoreOwner] from which
 * [ViewModelStore] will be retrieved
 */
class OwnerViewModelStore(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    /**
     * Retrieve the [ViewModelStore] of the [ViewModelStoreOwner] returned by [ownerProducer]
     */
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
