/*
 * Receives a newly created short dynamic link for a user profile and shares it. It logs the link
 * and records a share_profile_url analytics event with the profile's id. It then opens the system
 * chooser for a plain-text SEND intent carrying the link. Both index values run the same steps.
 */
package app.profile.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;

public final class ShareLinkListener implements OnSuccessListener {
    /**
     * Stored and switched on, but 0 and any other value lead to the same behaviour.
     */
    public final int caseIndex;
    public final UserProfileFragment profileFragment;

    public ShareLinkListener(UserProfileFragment userProfileFragment, int i) {
        this.caseIndex = i;
        this.profileFragment = userProfileFragment;
    }

    @Override
    public final void onSuccess(Object object) {
        switch (caseIndex) {
            case 0: {
                UserProfileFragment userProfileFragment = this.profileFragment;
                // The cast assumes the listener is attached to a task whose result is a
                // ShortDynamicLink; any other result type throws ClassCastException.
                ShortDynamicLink link = (ShortDynamicLink) object;
                int zero = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
                Uri shortLink = link.getShortLink();
                AppLogger.INSTANCE.log(Intrinsics.stringPlus("Short link: ", shortLink));
                FirebaseAnalytics firebaseAnalytics = userProfileFragment.analytics;
                // analytics must be set on the fragment first, or the helper throws before
                // anything is shared.
                if (firebaseAnalytics == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                Bundle bundle = new Bundle();
                User user = userProfileFragment.user;
                String id = user == null ? null : user.getId();
                // The fragment's user and that user's id must both be present; a null at either
                // step throws before the chooser opens.
                Intrinsics.checkNotNull(id);
                bundle.putString("share_profile_url_profile_id", id);
                firebaseAnalytics.logEvent("share_profile_url", bundle);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // String.valueOf turns a null short link into the text null instead of failing.
                intent.putExtra("android.intent.extra.TEXT", String.valueOf(shortLink));
                intent.setType("text/plain");
                // A null chooser title lets the system use its default heading.
                userProfileFragment.startActivity(Intent.createChooser(intent, null));
                return;
            }
            default: {
                UserProfileFragment userProfileFragment = this.profileFragment;
                ShortDynamicLink link = (ShortDynamicLink) object;
                int zero = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
                Uri shortLink = link.getShortLink();
                AppLogger.INSTANCE.log(Intrinsics.stringPlus("Short link: ", shortLink));
                FirebaseAnalytics firebaseAnalytics = userProfileFragment.analytics;
                if (firebaseAnalytics == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                Bundle bundle = new Bundle();
                User user = userProfileFragment.user;
                String id = user == null ? null : user.getId();
                Intrinsics.checkNotNull(id);
                bundle.putString("share_profile_url_profile_id", id);
                firebaseAnalytics.logEvent("share_profile_url", bundle);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", String.valueOf(shortLink));
                intent.setType("text/plain");
                userProfileFragment.startActivity(Intent.createChooser(intent, null));
            }
        }
    }
}
