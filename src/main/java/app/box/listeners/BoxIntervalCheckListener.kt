package app.box.listeners

import app.backend.AppUtils
import com.callefen.android.box.BoxViewModel
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.ValueEventListener as v_2
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber as a_2

/**
 * This listener is called when you have a box interval.
 */
class BoxIntervalCheckListener(
    private val viewModel: BoxViewModel
) : v_2 {

    /**
     * Reads each child's create_time and checks it against the box interval. A null value means
     * there are no requests.
     */
    override fun onDataChange(dataSnapshot: b_2) {

        if (dataSnapshot.value != null) {

            for (request_date in dataSnapshot.children) {

                val request_id = request_date.key

                val requestRef = AppUtils.requestsRef
                    .child(request_id!!).child(
                        "create_time"
                    )


                // Each child gets its own listener. With several children, whichever result
                // arrives last sets serverOffset and isNotified.
                requestRef.addListenerForSingleValueEvent(
                    RequestIntervalListener(
                        viewModel
                    )
                )
            }
        } else {
            // If there are no requests at all then we are not waiting
            // because we don't have an interval.
            viewModel.isNotified.value = true
        }

    }

    override fun onCancelled(databaseError: c_2) {
        a_2.d(
            "Error checking box interval: " +
                    databaseError.message
        )
    }


    class RequestIntervalListener(
        private val viewModel: BoxViewModel
    ) : v_2 {
        override fun onDataChange(
            dataSnapshot: b_2
        ) {
            if (dataSnapshot.value != null) {
                // create_time must be stored as a number. A missing or unconvertible value throws.
                val createTime = dataSnapshot
                    .getValue(
                        Long::class.javaPrimitiveType!!
                    )!!


                // Get the date at which this was created
                // from the create time
                val createDate = Date(createTime)

                a_2.d(
                    "Interval - createTime: " +
                            createDate.time
                )

                a_2.d(
                    "Interval - serverOffSetTime: " +
                            viewModel.expirationTime.value
                )


                // Get the delta to calculate
                // Subtract server time to offset devices time
                val deltaMillis =
                    viewModel.expirationTime.value!!
                        .minus(createDate.time)

                // Convert that to seconds
                val differenceInSeconds =
                    TimeUnit.MILLISECONDS
                        .toSeconds(
                            deltaMillis
                        )

                a_2.d(
                    "Interval - time since last request: " +
                            differenceInSeconds
                )


                // Get the interval time from the box.
                val intervalTime: Int =
                    if (viewModel.box.value?.request_interval == null)
                        // If the box has no request_interval, a 5 second interval is used.
                        5
                    else
                        viewModel.box.value?.request_interval!!

                a_2.d(
                    "Interval - Box Interval time: " +
                            intervalTime
                )


                // If the delta is larger than the interval time
                // then it is valid and you do not have to notify user.
                if (differenceInSeconds < intervalTime) {

                    // Remaining wait in ms. For example, an interval of 60 s with 20 s elapsed
                    // gives (60 - 20) * 1000 = 40000. Because of abs, a delta of -10 s gives
                    // 50000.
                    val intervalTimeLeft = (intervalTime.toLong()
                        .minus(
                            Math.abs(
                                differenceInSeconds
                            )
                        ) * 1000)


                    a_2.d(
                        "Interval - intervalTimeLeft: " +
                                intervalTimeLeft
                    )

                    // The remaining time is stored in serverOffset and the user is flagged as
                    // still waiting.
                    viewModel.serverOffset
                        .value = intervalTimeLeft
                    viewModel.isNotified.value = false

                } else {

                    // The interval has passed, so there is no wait left.
                    viewModel.serverOffset.value = 0L
                    viewModel.isNotified.value = true
                }
            }
        }

        override fun onCancelled(
            databaseError: c_2
        ) {
            // Errors are only logged. The view model is left unchanged.
            a_2.d(
                "Error getting request during checking box interval: "
                        + databaseError.message
            )
        }

    }
}
