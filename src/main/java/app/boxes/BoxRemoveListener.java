/*
 * Captures the home fragment, a box, a preferences store and that box's row view so a single click
 * can update the fragment's in-memory list, switch the empty-state panels, persist the list and
 * detach the row. The steps run in that order: the list shrinks first so the emptiness check and
 * the saved JSON both see the list without the box. The fragment's auth and binding must already
 * be set, or the null checks throw.
 */
package app.boxes;

import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.Box;

import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import ui.binding.ContentDetailBinding;

/**
 * Removes a box from the recent boxes on the home screen and saves the remaining list.
 */
public final class BoxRemoveListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final com.callefen.android.models.Box box;
    public final android.content.SharedPreferences prefs;
    /**
     * The row that gets detached; the view passed to onClick is not used, so the click may come
     * from any child of the row.
     */
    public final android.view.View view;

    public BoxRemoveListener(HomeFragment fragment, com.callefen.android.models.Box box, android.content.SharedPreferences prefs, android.view.View view) {
        this.fragment = fragment;
        this.box = box;
        this.prefs = prefs;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment start = this.fragment;
        Box box = this.box;
        SharedPreferences old = this.prefs;
        View def = this.view;
        int index = HomeFragment.START_INDEX;
        Intrinsics.checkNotNullParameter(start, "this$0");
        Intrinsics.checkNotNullParameter(box, "$box");
        // List.remove(Object) drops the first element equal to the box; if none matches, the list
        // is left as it was and the rest still runs.
        start.recentBoxes.remove(box);
        // Only the removal of the last box changes the layout: anonymous users lose the menu
        // button and top panel and see the bottom panel, signed-in users lose the menu button and
        // card layout and see the footer. With no current user nothing is toggled.
        if (start.recentBoxes.size() == 0) {
            FirebaseAuth auth = start.auth;
            // auth is a late-initialised property, so reading it before the fragment assigns it
            // throws instead of giving null.
            if (auth == null) {
                Intrinsics.throwUninitializedPropertyAccessException("auth");
                throw null;
            }
            FirebaseUser currentUser = auth.getCurrentUser();
            if (currentUser != null) {
                if (currentUser.isAnonymous()) {
                    ContentDetailBinding contentDetailBinding = start.binding;
                    Intrinsics.checkNotNull(contentDetailBinding);
                    // 8 is View.GONE and 0 is View.VISIBLE, so hidden views take no space in the
                    // layout.
                    contentDetailBinding.menuButton.setVisibility(8);
                    ContentDetailBinding topPanelBinding = start.binding;
                    Intrinsics.checkNotNull(topPanelBinding);
                    topPanelBinding.topPanel.setVisibility(8);
                    ContentDetailBinding bottomPanelBinding = start.binding;
                    Intrinsics.checkNotNull(bottomPanelBinding);
                    bottomPanelBinding.bottomPanel.setVisibility(0);
                } else {
                    ContentDetailBinding contentDetailBinding = start.binding;
                    Intrinsics.checkNotNull(contentDetailBinding);
                    contentDetailBinding.menuButton.setVisibility(8);
                    ContentDetailBinding cardBinding = start.binding;
                    Intrinsics.checkNotNull(cardBinding);
                    cardBinding.cardLayout.setVisibility(8);
                    ContentDetailBinding footerBinding = start.binding;
                    Intrinsics.checkNotNull(footerBinding);
                    footerBinding.footerLayout.setVisibility(0);
                }
            }
        }
        // The whole remaining list is written as JSON under one key and committed synchronously,
        // so an emptied list is stored as "[]" rather than the old value surviving.
        SharedPreferences.Editor edit = old.edit();
        edit.putString("recent_box_ids", new Gson().toJson(start.recentBoxes));
        edit.commit();
        ContentDetailBinding contentDetailBinding = start.binding;
        Intrinsics.checkNotNull(contentDetailBinding);
        // Runs after saving; binding must still be non-null, so a click after the fragment's view
        // is gone fails here.
        contentDetailBinding.listLayout.removeView(def);
    }
}
