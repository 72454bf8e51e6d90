package callbacks

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * Once a review flow is granted, shows it and records in the preferences that the prompt was
 * shown, so it is not asked for again.
 */
class ReviewCompleteListener(
    private val preferences: SharedPreferences,
    private val manager: ReviewManager,
    private val fragment: Fragment
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        val activity = fragment.activity
        if (task.isSuccessful && activity != null) {
            manager.launchReviewFlow(activity, task.result)
            preferences.edit().putBoolean("review_prompt_shown", true).apply()
        }
    }
}
