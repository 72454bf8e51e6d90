package app.boxes;

import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.Box;

import m6.a_2;
import oc.q_2;
import json.k_2;
import ui.binding.ContentDetailBinding;

/**
 * Removes a box from the recent boxes on the home screen and saves the remaining list.
 */
public final class BoxRemoveListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final com.callefen.android.models.Box box;
    public final android.content.SharedPreferences prefs;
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
        a_2.k(start, "this$0");
        a_2.k(box, "$box");
        // Removal relies on Box equality. If the box is absent, the list is unchanged, but the
        // prefs are still rewritten and the view is still removed.
        start.recentBoxes.remove(box);
        // Only an emptied list swaps the panels. With no signed-in user, the panels stay as they
        // are.
        if (start.recentBoxes.size() == 0) {
            FirebaseAuth auth = start.auth;
            if (auth == null) {
                a_2.v("auth");
                throw null;
            }
            q_2 currentUser = auth.f;
            if (currentUser != null) {
                // Guests and signed-in users swap different panels. Visibility 8 is View.GONE and
                // 0 is View.VISIBLE.
                if (currentUser.S()) {
                    ContentDetailBinding contentDetailBinding = start.binding;
                    a_2.i(contentDetailBinding);
                    contentDetailBinding.menuButton.setVisibility(8);
                    ContentDetailBinding topPanelBinding = start.binding;
                    a_2.i(topPanelBinding);
                    topPanelBinding.topPanel.setVisibility(8);
                    ContentDetailBinding bottomPanelBinding = start.binding;
                    a_2.i(bottomPanelBinding);
                    bottomPanelBinding.bottomPanel.setVisibility(0);
                } else {
                    ContentDetailBinding contentDetailBinding = start.binding;
                    a_2.i(contentDetailBinding);
                    contentDetailBinding.menuButton.setVisibility(8);
                    ContentDetailBinding cardBinding = start.binding;
                    a_2.i(cardBinding);
                    cardBinding.cardLayout.setVisibility(8);
                    ContentDetailBinding footerBinding = start.binding;
                    a_2.i(footerBinding);
                    footerBinding.footerLayout.setVisibility(0);
                }
            }
        }
        // The whole remaining list is stored under recent_box_ids, replacing the old value.
        // commit() writes synchronously on the click thread.
        SharedPreferences.Editor edit = old.edit();
        edit.putString("recent_box_ids", new k_2().g(start.recentBoxes));
        edit.commit();
        ContentDetailBinding contentDetailBinding = start.binding;
        a_2.i(contentDetailBinding);
        // Removes the row view given at construction, not the view passed to onClick.
        contentDetailBinding.listLayout.removeView(def);
    }
}
