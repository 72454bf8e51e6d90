/*
 * Orders requests ascending by the natural order of request_id, nulls first; arguments that are
 * not a Request fail the cast.
 */
package app.box.listeners

import com.callefen.android.models.Request
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Order our requests by their ID.
 */
class RequestIdComparator<T> : Comparator<Any?> {


    override fun compare(p0: Any?, p1: Any?): Int {

        val request1 = p0 as Request
        val request2 =  p1 as Request

        return compareValues(
            request1.request_id,
            request2.request_id
        );
    }
}
