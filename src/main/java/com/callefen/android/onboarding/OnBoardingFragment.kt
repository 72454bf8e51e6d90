/*
 * Runs a four-page onboarding slideshow in a ViewPager2, with one dot indicator per page and Next
 * and Skip buttons. onViewCreated wires the pager, the indicators and the buttons together through
 * the shared currentPage field, which the page-change callback keeps up to date. The back button
 * finishes the whole activity. onResume and onStop switch system bar flags and colours, but only
 * when the light theme is active.
 */
package com.callefen.android.onboarding

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.databinding.FragmentOnBoardingBinding

class OnBoardingFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so each binding!! use is only valid while
     * the view exists.
     */
    private var binding: FragmentOnBoardingBinding? = null

    /**
     * Lives on the fragment object rather than the view, so after the view is recreated
     * onViewCreated reopens the last selected page.
     */
    private var currentPage = INITIAL_PAGE

    /**
     * Filled in onViewCreated; calling updateIndicators before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var indicators: Array<ImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseAuth.getInstance()

        // Handle back press by finishing the activity
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // inflate view and obtain an instance of the binding class
        val view = inflater.inflate(R.layout.fragment_on_boarding, container, false)

        // Bind layout views to the binding
        binding = FragmentOnBoardingBinding.bind(view)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Keeps only the night-mode bits of uiMode, so the bars change only under
        // UI_MODE_NIGHT_NO; night and undefined modes leave them as they are.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                requireActivity().window.navigationBarColor = ContextCompat.getColor(requireActivity(), R.color.transparent)
                requireActivity().window.statusBarColor = requireActivity().getColor(R.color.transparent)
                requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
        }
    }

    override fun onStop() {
        super.onStop()

        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            // Undoes onResume by adding LIGHT_STATUS_BAR, which gives dark status icons again; on
            // SDK 26 to 28 the navigation bar goes back to white with dark icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                requireActivity().window.navigationBarColor = ContextCompat.getColor(requireActivity(), R.color.white)
                requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep the slideshow controls clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.slideshowControlsLayout) { controls, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            controls.setPadding(controls.paddingLeft, controls.paddingTop, controls.paddingRight, bars.bottom)
            insets
        }

        // Setup ViewPager2 with adapter
        val pager = binding!!.container
        // Uses childFragmentManager and the view lifecycle, so the page fragments belong to this
        // fragment's current view.
        pager.adapter = IntroPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)

        // Setup indicators array
        indicators = arrayOf(
            binding!!.introIndicator0,
            binding!!.introIndicator1,
            binding!!.introIndicator2,
            binding!!.introIndicator3
        )

        // Set initial indicator state
        updateIndicators(currentPage)

        binding!!.container.setCurrentItem(currentPage, true)

        // Update button visibility for current page
        if (currentPage == 3) {
            binding!!.introBtnNext.visibility = View.GONE
            binding!!.introBtnSkip.visibility = View.GONE
        }

        // Add page change listener to update indicators
        binding!!.container.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Stored so the Next button can compute the following index.
                currentPage = position
                updateIndicators(position)

                // Hide Next/Skip buttons on last page
                if (position == 3) {
                    binding!!.introBtnNext.visibility = View.GONE
                    binding!!.introBtnSkip.visibility = View.GONE
                } else {
                    binding!!.introBtnNext.visibility = View.VISIBLE
                    binding!!.introBtnSkip.visibility = View.VISIBLE
                }
            }
        })

        // Move to the next page
        binding!!.introBtnNext.setOnClickListener {
            // Next is hidden on page 3, so this button only ever asks for pages 1 to 3.
            binding!!.container.setCurrentItem(currentPage + 1, true)
        }

        // Jump to the last page
        binding!!.introBtnSkip.setOnClickListener {
            // Selecting page 3 fires onPageSelected, which hides both buttons.
            binding!!.container.setCurrentItem(3, true)
        }
    }

    // Update all indicators based on the active page
    private fun updateIndicators(position: Int) {
        // For a position between 0 and 3 exactly one dot is marked as selected; any other value
        // leaves all of them unselected.
        indicators.forEachIndexed { index, indicator ->
            if (index == position) {
                indicator.setBackgroundResource(R.drawable.indicator_selected)
            } else {
                indicator.setBackgroundResource(R.drawable.indicator_unselected)
            }
        }
    }

    // FragmentStateAdapter for 4 intro pages
    private inner class IntroPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
        /**
         * Must equal the number of indicators and the last-page index plus one.
         */
        override fun getItemCount(): Int = 4

        override fun createFragment(position: Int): Fragment {
            // Each position p becomes section p + 1, for example position 2 gives section 3.
            return when(position) {
                0 -> slidePage(1)
                1 -> slidePage(2)
                2 -> slidePage(3)
                3 -> slidePage(4)
                else -> throw IllegalArgumentException("invalid index")
            }
        }

        // A page of the slideshow; ScreenSlidePageFragment reads its section number, 1 to 4.
        private fun slidePage(section: Int): Fragment {
            val page = ScreenSlidePageFragment()
            // Passes the section through the fragment's arguments Bundle.
            page.arguments = Bundle().apply { putInt("section_number", section) }
            return page
        }

    }

    companion object {
        /**
         * Page 0 is where the slideshow opens when the fragment is first created.
         */
        const val INITIAL_PAGE = 0
    }
}
