/*
 * Loads the current user's box and the boxes of followed hosts in two chained steps, and publishes
 * the combined list through boxesLiveData.
 */
package app.boxes

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.backend.AppUtils
import com.callefen.android.models.Box
import com.callefen.android.models.User

class BoxListViewModel : ViewModel() {
    val userLiveData: MutableLiveData<User?> = MutableLiveData()
    val boxesLiveData: MutableLiveData<List<Box>> = MutableLiveData()

    /**
     * CurrentUserBoxesLoader runs first and hands its box, possibly null, to boxListCallback. That
     * callback then starts FollowingBoxesLoader, and FollowingBoxesCallback puts the box at the
     * top of the followed list.
     */
    fun loadBoxes(userId: String, context: Context) {
        val boxListCallback = { box: Box? ->
            val followingBoxesUpdater = FollowingBoxesCallback(box, this)
            val followingBoxes = ArrayList<Box>()
            AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(
                FollowingBoxesLoader(
                    userId,
                    followingBoxesUpdater,
                    followingBoxes,
                    context
                )
            )
        }
        AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(
            CurrentUserBoxesLoader(
                userId,
                boxListCallback,
                this,
                context
            )
        )
    }
}
