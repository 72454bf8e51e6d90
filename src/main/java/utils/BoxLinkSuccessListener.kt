package utils

import app.backend.AppUtils
import com.callefen.android.box.BoxViewModel
import com.callefen.android.models.Box
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.ShortDynamicLink

/**
 * Stores a box's new short share link under boxes/<id>/url and hands it to the view model, where
 * the share action reads it.
 */
class BoxLinkSuccessListener(private val viewModel: BoxViewModel, private val box: Box) : OnSuccessListener<ShortDynamicLink> {
    override fun onSuccess(result: ShortDynamicLink) {
        val url = result.shortLink.toString()
        AppUtils.boxesRef.child(box.id!!).child("url").setValue(url)
        viewModel.pin.value = url
    }
}
