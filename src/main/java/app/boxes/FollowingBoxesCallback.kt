/*
 * Orders the followed hosts' boxes newest first, puts the user's own box, if any, at the top
 * marked by_host, and publishes the list.
 */
package app.boxes

import com.callefen.android.models.Box

class FollowingBoxesCallback(private val box: Box?, private val viewModel: BoxListViewModel) : Function1<ArrayList<Box>, Unit> {
    override fun invoke(followingBoxes: ArrayList<Box>) {
        if (followingBoxes.size > 1) {
            val boxComparator = CreateTimeComparator()
            followingBoxes.sortWith(boxComparator)
        }
        // Reversing the ascending sort leaves the newest box first.
        followingBoxes.reverse()
        box?.let {
            // add to beginning of array
            box.by_host = true
            followingBoxes.add(0, box)
        }
        viewModel.boxesLiveData.value = followingBoxes
    }
}
