/*
 * Orders boxes by createTimeLong ascending, oldest first, via compareValues.
 */
package app.boxes

import com.callefen.android.models.Box

class CreateTimeComparator : Comparator<Box> {
    override fun compare(p0: Box, p1: Box): Int {
        return compareValues(p0.createTimeLong, p1.createTimeLong)
    }
}
