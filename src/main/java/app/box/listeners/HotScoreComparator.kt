/*
 * Orders requests ascending by hot_score, nulls first, via compareValues; each argument must be a
 * Request or the cast throws.
 */
package app.box.listeners

import com.callefen.android.models.Request
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Compares our requests by their hot_score value.
 */
 class HotScoreComparator<T> : Comparator<Any?> {

     override fun compare(p0: Any?, p1: Any?): Int {
         val request1 = p0 as Request
         val request2 =  p1 as Request

         return compareValues(
             request1.hot_score,
             request2.hot_score
         );
    }



}
