/*
 * Robolectric tests of two AppUtils helpers. The first checks profileCompleteness on users read
 * back from a seeded database. The second checks formatBoxCloseTime on spans from one minute to
 * two and a half hours. readUser attaches a single-value listener to users/<uid>, calls
 * AppRun.idle, then returns whatever the callback stored, or null if it never ran.
 */
package app.backend

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.callefen.android.AppRun
import com.callefen.android.models.User
import com.google.firebase.StubData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private fun readUser(uid: String): User? {
        var user: User? = null
        AppUtils.usersRef.child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            // For a uid with no data the snapshot holds nothing, so getValue yields null; the
            // "missing" case below relies on this.
            override fun onDataChange(snapshot: DataSnapshot) { user = snapshot.getValue(User::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        AppRun.idle()
        return user
    }

    @Test
    fun profileCompletenessOfUsersReadBackFromTheDatabase() {
        AppRun.seed(AppRun.SIGNED_IN)
        StubData.loadSeed("""{"database": {"users": {
            "u1": {"username": "alex", "lc_username": "alex", "displayname": "alex", "provider": "password", "created_at": 1, "theme": 1},
            "g1": {"guest_name": "Guest 12", "provider": "anonymous", "created_at": 1, "theme": 0},
            "n1": {"provider": "password", "created_at": 1, "theme": 0},
            "t1": {"username": "sam", "lc_username": "sam", "displayname": "sam", "provider": "password", "created_at": 1}}}}""")
        // u1 has username and display name and expects 2, and guest g1 expects 1. n1 has no names
        // and expects 0. t1 has names but no theme and also expects 0, so the score depends on
        // more than the names. A null user gives 0.
        assertEquals(2, AppUtils.profileCompleteness(readUser("u1")))
        assertEquals(1, AppUtils.profileCompleteness(readUser("g1")))
        assertEquals(0, AppUtils.profileCompleteness(readUser("n1")))
        assertEquals(0, AppUtils.profileCompleteness(readUser("t1")))
        assertEquals(0, AppUtils.profileCompleteness(readUser("missing")))
    }

    @Test
    fun boxCloseTimeInWholeHoursAboveAnHourElseMinutes() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val minute = 60_000L
        // 150 minutes gives 2 h and 90 gives 1 h, so hours are whole and rounded down. Exactly 60
        // minutes still shows minutes, so hours appear only above one hour.
        assertEquals("2 h left", AppUtils.formatBoxCloseTime(context, 0, 150 * minute))
        assertEquals("1 h left", AppUtils.formatBoxCloseTime(context, 0, 90 * minute))
        assertEquals("60 min left", AppUtils.formatBoxCloseTime(context, 0, 60 * minute))
        assertEquals("1 min left", AppUtils.formatBoxCloseTime(context, 0, minute))
    }
}
