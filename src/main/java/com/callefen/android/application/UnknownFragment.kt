/*
 * Shows a fixed layout and, while it is visible, adjusts the activity window's system bars in
 * light mode. onResume lets content extend under the navigation bar, and on API 26 to 28 also
 * makes both bars transparent; onStop sets light-bar flags and, on API 26 to 28, a white
 * navigation bar. In dark mode neither method touches the window. A back press finishes the
 * activity, and the shared connection state is observed for the fragment's lifetime.
 */
package com.callefen.android.application

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.callbacks2.FragmentObserver
import com.callefen.android.R

class UnknownFragment : Fragment() {
    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same activity
     * that ask for AppRepository.
     */
    private val viewModel: AppRepository by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This callback will only be called when this fragment is at least Started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this /* lifecycle owner */
        ) {
            // Back finishes the whole activity instead of popping the fragment back stack.
            requireActivity().finish()
        }

        // The observer is bound to the fragment's lifecycle, not its view's, so it stays
        // registered from creation until onDestroy.
        viewModel.ConnectionLiveData().observe(this, FragmentObserver(fragment = this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_unknown, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Masking uiMode keeps only the night bits; UI_MODE_NIGHT_YES or UNDEFINED match no
        // branch, so nothing changes.
        when(resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_NO -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            this.requireActivity().window.decorView.systemUiVisibility =
                                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                        }
                    }
                    // Above N_MR1 and below Q means API 26 to 28; API 25 and lower fall into the
                    // empty else branch.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                        // The suppression covers only the assignment that follows.
                        @Suppress("DEPRECATION")
                        requireActivity().window.navigationBarColor = requireActivity().getColor(R.color.transparent)
                        requireActivity().window.statusBarColor = requireActivity().getColor(R.color.transparent)
                        requireActivity().window.decorView.systemUiVisibility =
                            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    }
                    else -> {}

                }

            }
        }
    }


    /**
     * These assignments replace the whole visibility value rather than adding flags, so the
     * hide-navigation layout from onResume is kept on Q and later but dropped on API 26 to 28. The
     * status bar colour set in onResume is left unchanged.
     */
    override fun onStop() {
        super.onStop()
        when(resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_NO -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        this.requireActivity().window.decorView.systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    }
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, which
                        // matches this branch's lower bound.
                        @Suppress("DEPRECATION")
                        requireActivity().window.navigationBarColor = requireActivity().getColor(R.color.white)
                        requireActivity().window.decorView.systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }

}
