/*
 * Lets the signed-in user pick a theme color from a grid and saves the choice as the "theme" child
 * of their entry under usersRef. onCreate reads the current Firebase user and builds the adapter
 * with a selection callback. onCreateView inflates the layout, checks its required views and wraps
 * them in a ListBinding. onViewCreated then attaches a layout manager and the adapter to the list
 * and starts observing the profile LiveData. The binding exists only between onCreateView and
 * onDestroyView, so view access belongs in that window.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.models.ThemeColor
import app.callbacks.ScreenDispatcher
import logging.AppLogger
import app.backend.AppUtils
import app.callbacks2.FragmentObserver
import app.callbacks2.NavClickListener
import app.box.listeners.TaskCompleteListener
import com.google.firebase.auth.FirebaseUser
import ui.binding.ListBinding
import app.profile.listeners.ThemeColorAdapter

class ColorFragment: Fragment() {
    private var binding: ListBinding? = null
    private val viewModel: ProfileViewModel by viewModels()
    private var user: FirebaseUser? = null
    lateinit var colors: List<Int>
    var colorAdapter: ThemeColorAdapter? = null
    val themeColors = ArrayList<ThemeColor> ()
    private var spanCount: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = FirebaseAuth.getInstance().currentUser
        colors = resources.getIntArray(R.array.theme_colors).toList()

        // The adapter is created once per fragment instance, not per view, so it survives view
        // recreation and is reattached in onViewCreated; it is given the themeColors list.
        colorAdapter = ThemeColorAdapter(themeColors, object : ThemeColorAdapter.OnColorSelectedListener {
            override fun onColorSelected(color: Int) {
                AppLogger.log("Color chosen: $color")
                // The write happens only when the network check passes, and its completion is
                // reported to a TaskCompleteListener tied to this fragment.
                if (AppUtils.isNetworkAvailable(requireActivity())) {
                    AppUtils.usersRef.child(user?.uid!!).child("theme").setValue(color)
                        .addOnCompleteListener(TaskCompleteListener(this@ColorFragment) as OnCompleteListener<Void>)
                }
                else {
                    Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                    // Redraw so the previous selection is shown again
                    colorAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onCreateView(inflaterImport: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val layout = inflaterImport.inflate(R.layout.fragment_color_list, container, false)
        // missingId is moved forward before each lookup, so the exception names the first view not
        // found; if the list and explanation exist but the toolbar does not, it ends as
        // toolbar_color.
        var missingId = R.id.color_list
        val colorList = ViewBindings.findChildViewById<RecyclerView>(layout, R.id.color_list)
        if (colorList != null) {
            missingId = R.id.color_selection_explanation
            val explanation = ViewBindings.findChildViewById<TextView>(layout, R.id.color_selection_explanation)
            if (explanation != null) {
                val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(layout, R.id.toolbar_color)
                if (toolbar != null) {
                    // The cast requires the root of fragment_color_list to be a LinearLayout,
                    // otherwise it throws ClassCastException.
                    binding = ListBinding(layout as LinearLayout, colorList, explanation, toolbar, 0)
                    val root: View = when (binding!!.mode) {
                        0 -> binding!!.listLayout
                        else -> binding!!.listLayout
                    }
                    ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_BLOCKED_LIST)
                    root.findViewById<View>(R.id.toolbar_color).also { it ->
                        (it as MaterialToolbar).setNavigationOnClickListener(NavClickListener(this))
                    }
                    return root
                }
                missingId = R.id.toolbar_color
            }
        }
        // Reached whenever any lookup above returned null; the full resource name makes the
        // failing ID readable in the crash.
        val resourceName = layout.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops the destroyed RecyclerView from staying attached to an
        // adapter that outlives it, and nulling the binding releases the old view hierarchy.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list: RecyclerView = binding!!.recyclerView
        val layManager: RecyclerView.LayoutManager
        // With the default spanCount of 3 this builds a three-column grid; a value of 1 or less
        // gives a vertical list.
        layManager = if (spanCount <= 1) {
            LinearLayoutManager(list.context)
        } else {
            GridLayoutManager(list.context, spanCount)
        }
        list.setLayoutManager(layManager)
        list.setAdapter(colorAdapter)
        // Observing with viewLifecycleOwner ends the subscription at onDestroyView, so recreating
        // the view does not stack duplicate observers.
        viewModel.UserProfileLiveData(user?.uid!!).observe(viewLifecycleOwner, FragmentObserver(this))
    }

    companion object {
        const val ZERO_INDEX: Int = 0
    }
}
