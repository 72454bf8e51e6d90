package app.box.listeners

import com.callefen.android.box.BoxViewModel
import com.callefen.android.models.User
import gd.b_2
import gd.c_2
import gd.v_2

/**
 * This listener is called when you
 * get back the user's name.
 */
class GuestNameListener(
    private val viewModel: BoxViewModel
) : v_2 {
    override fun b(dataSnapshot: b_2) {
        // currentUser is updated only when this check passes. Otherwise the previous value is
        // kept.
        if (dataSnapshot.b()) {
            viewModel.currentUser.l(
                pd.a_2.b(
                    dataSnapshot.a.t.value,
                    User::class.java
                )
            )
        }
    }

    /**
     * Errors are only logged. currentUser is left unchanged.
     */
    override fun a(databaseError: c_2) {
        jh.a_2.a.c(
            "Error getting guest name. %s", databaseError.b
        )
    }

}
