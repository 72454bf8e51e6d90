/*
 * Runs the settings screen: it inflates and checks the layout into a binding, wires each row to a
 * click or toggle listener, and finishes the Spotify sign-in flow. onCreate stores the signed-in
 * Firebase user in currentUser, or pops the back stack when there is none. onViewCreated and
 * logout then read that stored user. The binding exists only between onCreateView and
 * onDestroyView. A Spotify token from onActivityResult is sent to the Spotify /v1/me endpoint
 * through OkHttp, and the reply goes to ProfileCallback. logout removes the stored push id from
 * the database, clears preferences, signs out and navigates away.
 */
package com.callefen.android.settings;

import app.callbacks2.FragmentObserver;

import okhttp3.OkHttpClient;

import kotlin.Lazy;

import databinding.FragmentSettingsBinding;

import androidx.fragment.app.FragmentViewModelLazyKt;

import app.settings.ui.BottomInsetListener;

import kotlin.jvm.internal.Reflection;

import app.settings.ui.SettingsClickListener;

import app.backend.AppUtils;

import androidx.core.view.ViewCompat;

import androidx.navigation.fragment.NavHostFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseUser;

import app.backend.PushTokenRemover;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.models.User;

import java.util.Iterator;
import java.util.List;

import androidx.viewbinding.ViewBindings;

import com.google.firebase.database.DatabaseReference;

import com.google.firebase.database.Query;

import timber.log.Timber;

import app.settings.ui.SettingsViewModel;

import app.box.listeners.ToggleCheckedListener;

import okhttp3.Request;

import com.google.firebase.auth.UserInfo;

import network.ProfileCallback;

import com.callefen.android.profile.ProfileViewModel;

import com.spotify.sdk.android.auth.AuthorizationResponse;

import com.spotify.sdk.android.auth.AuthorizationClient;

public final class SettingsFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * hierarchy exists; onViewCreated checks it before each use.
     */
    public FragmentSettingsBinding binding;
    /**
     * Read once in onCreate and never refreshed, so onViewCreated and logout work on this stored
     * value rather than asking FirebaseAuth again.
     */
    public FirebaseUser currentUser;
    public User appUser;
    /**
     * Scoped to this fragment's own ViewModelStore, so each fragment instance has its own
     * SettingsViewModel; it is built the first time getViewModel reads it.
     */
    public final Lazy spotifyViewModel$delegate;
    /**
     * Scoped to the hosting activity's ViewModelStore, so any fragment of that activity that asks
     * for ProfileViewModel gets the same instance.
     */
    public final Lazy profileViewModel$delegate;
    public static final int INITIAL_VALUE = 0;

    public SettingsFragment() {
        // The store, extras and factory are passed as lambdas, so nothing is resolved in the
        // constructor; for the profile delegate this matters because requireActivity only works
        // once the fragment is attached.
        this.spotifyViewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SettingsViewModel.class), () -> getViewModelStore(), () -> getDefaultViewModelCreationExtras(), () -> getDefaultViewModelProviderFactory());
        this.profileViewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ProfileViewModel.class), () -> requireActivity().getViewModelStore(), () -> requireActivity().getDefaultViewModelCreationExtras(), () -> requireActivity().getDefaultViewModelProviderFactory());
    }

    /**
     * The Lazy is raw, so the value must be cast; the first call creates the view model.
     */
    public final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.spotifyViewModel$delegate.getValue();
    }

    public final ProfileViewModel getProfileViewModel() {
        return (ProfileViewModel) this.profileViewModel$delegate.getValue();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts at -1, so a missing response type is never mapped and ends up in the generic error
        // branch, which shows a toast and logs.
        int mappedType = -1;
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {
            if (requestCode == 1337) {
                // Throws NullPointerException if the OK result carries no Intent, because
                // AuthorizationClient.getResponse needs it.
                Intrinsics.checkNotNull(data);
                AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
                AuthorizationResponse.Type isTokenFetched = response.getType();
                if (isTokenFetched != null) {
                    // Maps the SDK's response type to 1 for TOKEN and 2 for ERROR; any other type,
                    // or a null type, leaves -1.
                    switch (isTokenFetched) {
                        case TOKEN: mappedType = 1; break;
                        case ERROR: mappedType = 2; break;
                        default: break;
                    }
                }
                // There are three outcomes: 1 goes on to fetch the profile, 2 shows only a toast,
                // and -1 shows the same toast and also logs.
                if (mappedType != 1) {
                    if (mappedType != 2) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Checks getActivity first because the fragment may already be
                            // detached when the result arrives, and makeText needs a Context.
                            Toast.makeText(activity, 2131952195, 0).show();
                        }
                        Timber.Tree tree = Timber.Forest;
                        Object[] logArgs = new Object[0];
                        tree.getClass();
                        tree.d("Unexpected Spotify auth response", logArgs);
                    } else {
                        FragmentActivity activity2 = getActivity();
                        if (activity2 != null) {
                            Toast.makeText(activity2, 2131952195, 0).show();
                        }
                    }
                } else {
                    String accessToken = response.getAccessToken();
                    Timber.Tree tree2 = Timber.Forest;
                    "Spotify token is ".concat(accessToken);
                    Object[] logArgs = new Object[0];
                    tree2.getClass();
                    tree2.d("Spotify token is ".concat(accessToken), logArgs);
                    // A new client is made for each auth result. enqueue runs the call on OkHttp's
                    // own threads, so ProfileCallback receives this fragment and the token and
                    // handles the reply off the main thread.
                    OkHttpClient client = new OkHttpClient();
                    // The catch covers building and enqueuing the request, for example the
                    // IllegalArgumentException that Request.Builder.url throws for an unparsable
                    // URL. Network failures after enqueue go to the callback instead and never
                    // reach this catch.
                    try {
                        Request.Builder c = new Request.Builder();
                        String sb = "Bearer ".concat(accessToken);
                        c.addHeader("Authorization", sb);
                        c.url(app.backend.AppUtils.SPOTIFY_API_URL + "/v1/me");
                        client.newCall(c.build()).enqueue(new ProfileCallback(this, accessToken));
                    } catch (Exception e) {
                        FragmentActivity activity3 = getActivity();
                        if (activity3 != null) {
                            Toast.makeText(activity3, 2131952195, 0).show();
                        }
                    }
                }
            }
        } else {
            Timber.Tree tree3 = Timber.Forest;
            Object[] logArgs = new Object[0];
            tree3.getClass();
            tree3.d("Activity result not OK", logArgs);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the user here, before any view exists, lets onViewCreated depend on the stored
        // field.
        FirebaseAuth instance = FirebaseAuth.getInstance();
        this.currentUser = instance.getCurrentUser();
        if (this.currentUser == null) {
            // Without a user, navigation pops back to the given destination and keeps it
            // (inclusive is false). currentUser stays null, so onViewCreated later returns early.
            NavHostFragment.findNavController(this).popBackStack(2131296786, false);
        } else {
            SettingsViewModel viewModel = getViewModel();
            FirebaseUser currentUser = this.currentUser;
            String uid;
            if (currentUser != null) {
                uid = currentUser.getUid();
            } else {
                uid = null;
            }
            Intrinsics.checkNotNull(uid);
            // Asks the view model to check the Spotify link for this uid; the result is handled by
            // the view model, not in this method.
            viewModel.checkSpotifyConnection(uid);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(2131492949, container, false);
        // Every required child view is looked up in turn; i holds the id that is missing if one is absent
        int i = 2131296392;
        // The lookups run in a fixed order, and the first missing view stops the chain. For
        // example, if every view up to the privacy switch is found but the logout label is absent,
        // i holds the logout label's id when the exception below is built.
        if ((TextView) ViewBindings.findChildViewById(view, 2131296392) != null) {
            i = 2131296420;
            TextView twitterPage = (TextView) ViewBindings.findChildViewById(view, 2131296420);
            if (twitterPage != null) {
                i = 2131296421;
                if ((TextView) ViewBindings.findChildViewById(view, 2131296421) != null) {
                    i = 2131296620;
                    TextView deleteAccountLabel = (TextView) ViewBindings.findChildViewById(view, 2131296620);
                    if (deleteAccountLabel != null) {
                        i = 2131296684;
                        TextView privacyLabel = (TextView) ViewBindings.findChildViewById(view, 2131296684);
                        if (privacyLabel != null) {
                            i = 2131296686;
                            if ((TextView) ViewBindings.findChildViewById(view, 2131296686) != null) {
                                i = 2131296853;
                                TextView spotifyLabel = (TextView) ViewBindings.findChildViewById(view, 2131296853);
                                if (spotifyLabel != null) {
                                    i = 2131296872;
                                    TextView notificationSettingsLabel = (TextView) ViewBindings.findChildViewById(view, 2131296872);
                                    if (notificationSettingsLabel != null) {
                                        i = 2131297007;
                                        TextView blockedUsersLabel = (TextView) ViewBindings.findChildViewById(view, 2131297007);
                                        if (blockedUsersLabel != null) {
                                            i = 2131297071;
                                            TextView tosLabel = (TextView) ViewBindings.findChildViewById(view, 2131297071);
                                            if (tosLabel != null) {
                                                i = 2131297168;
                                                SwitchMaterial privacySwitch = (SwitchMaterial) ViewBindings.findChildViewById(view, 2131297168);
                                                if (privacySwitch != null) {
                                                    i = 2131297205;
                                                    TextView logoutLabel = (TextView) ViewBindings.findChildViewById(view, 2131297205);
                                                    if (logoutLabel != null) {
                                                        i = 2131297310;
                                                        if ((MaterialToolbar) ViewBindings.findChildViewById(view, 2131297310) != null) {
                                                            i = 2131297316;
                                                            TextView licensesLabel = (TextView) ViewBindings.findChildViewById(view, 2131297316);
                                                            if (licensesLabel != null) {
                                                                i = 2131297331;
                                                                TextView facebookPage = (TextView) ViewBindings.findChildViewById(view, 2131297331);
                                                                if (facebookPage != null) {
                                                                    // The cast assumes the layout root is a
                                                                    // LinearLayout; any other root type throws
                                                                    // ClassCastException here.
                                                                    root = (LinearLayout) view;
                                                                    this.binding = new FragmentSettingsBinding(root, twitterPage, deleteAccountLabel, privacyLabel, spotifyLabel, notificationSettingsLabel, blockedUsersLabel, tosLabel, privacySwitch, logoutLabel, licensesLabel, facebookPage);
                                                                    // The first checked TextView is not stored in the
                                                                    // binding, so it is looked up again by id; it
                                                                    // receives both the bottom-inset listener and the
                                                                    // formatted text below.
                                                                    TextView appName2 = (TextView) root.findViewById(2131296392);
                                                                    BottomInsetListener insetsListener = new BottomInsetListener(appName2, 1);
                                                                    ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
                                                                    ((MaterialToolbar) root.findViewById(2131297310)).setNavigationOnClickListener(new SettingsClickListener(this, 10));
                                                                    Object[] originalArgs = {"3.2.24"};
                                                                    // getString with format arguments puts "3.2.24" into
                                                                    // the format string from the resources.
                                                                    String original = getResources().getString(2131952237, originalArgs);
                                                                    appName2.setText(original);
                                                                    return root;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns the stored id into
        // its "package:type/entry" name for the message.
        String originalArgs2 = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(originalArgs2));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding means the fragment does not keep the destroyed view hierarchy alive
        // while it waits on the back stack; a later access fails the Intrinsics checks.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingsViewModel viewModel = getViewModel();
        // Needs a signed-in user: with none, no listener is attached.
        FirebaseUser currentUser = this.currentUser;
        if (currentUser == null) {
            return;
        }
        String userToken = currentUser.getUid();
        Intrinsics.checkNotNull(userToken);
        // A new inner-class LiveData is made on each onViewCreated, tied to the view model and
        // this uid.
        SettingsViewModel.UserProfileLiveData viewDataResult = viewModel.new UserProfileLiveData(userToken);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so a recreated view does not stack observers.
        viewDataResult.observe(getViewLifecycleOwner(), new FragmentObserver(this));
        // The field is read and checked again before each listener is set, so a null binding fails
        // with NullPointerException at the first check.
        FragmentSettingsBinding bindPrivacySwitch = this.binding;
        Intrinsics.checkNotNull(bindPrivacySwitch);
        bindPrivacySwitch.privacySwitch.setOnCheckedChangeListener(new ToggleCheckedListener(this));
        FragmentSettingsBinding bindBlockedUsers = this.binding;
        Intrinsics.checkNotNull(bindBlockedUsers);
        // Every row gets a SettingsClickListener built with this fragment and a different int, and
        // that int is all that tells the rows apart. The order in which they are set does not
        // matter.
        bindBlockedUsers.blockedUsersLabel.setOnClickListener(new SettingsClickListener(this, 3));
        FragmentSettingsBinding bindTwitterPage = this.binding;
        Intrinsics.checkNotNull(bindTwitterPage);
        bindTwitterPage.twitterPage.setOnClickListener(new SettingsClickListener(this, 4));
        FragmentSettingsBinding bindFacebookPage = this.binding;
        Intrinsics.checkNotNull(bindFacebookPage);
        bindFacebookPage.facebookPage.setOnClickListener(new SettingsClickListener(this, 5));
        FragmentSettingsBinding bindPrivacy = this.binding;
        Intrinsics.checkNotNull(bindPrivacy);
        bindPrivacy.privacyLabel.setOnClickListener(new SettingsClickListener(this, 6));
        FragmentSettingsBinding bindTos = this.binding;
        Intrinsics.checkNotNull(bindTos);
        bindTos.tosLabel.setOnClickListener(new SettingsClickListener(this, 7));
        FragmentSettingsBinding bindLicenses = this.binding;
        Intrinsics.checkNotNull(bindLicenses);
        bindLicenses.licensesLabel.setOnClickListener(new SettingsClickListener(this, 8));
        FragmentSettingsBinding bindSpotify = this.binding;
        Intrinsics.checkNotNull(bindSpotify);
        bindSpotify.spotifyLabel.setOnClickListener(new SettingsClickListener(this, 9));
        FragmentSettingsBinding bindLogout = this.binding;
        Intrinsics.checkNotNull(bindLogout);
        bindLogout.logoutLabel.setOnClickListener(new SettingsClickListener(this, 1));
        FragmentSettingsBinding bindDeleteAccount = this.binding;
        Intrinsics.checkNotNull(bindDeleteAccount);
        bindDeleteAccount.deleteAccountLabel.setOnClickListener(new SettingsClickListener(this, 0));
        FragmentSettingsBinding bindNotificationSettings = this.binding;
        Intrinsics.checkNotNull(bindNotificationSettings);
        bindNotificationSettings.notificationSettingsLabel.setOnClickListener(new SettingsClickListener(this, 2));
    }

    /**
     * Requires a signed-in user: with currentUser null, the checkNotNull on the provider list
     * throws NullPointerException before anything is removed. The database is updated before
     * FirebaseAuth.signOut, while the session is still active.
     */
    public final void logout() {
        List providerList;
        FirebaseUser firebaseUser = this.currentUser;
        if (firebaseUser != null) {
            providerList = firebaseUser.getProviderData();
        } else {
            providerList = null;
        }
        Intrinsics.checkNotNull(providerList);
        Iterator it = ((List) providerList).iterator();
        // Each linked sign-in provider is only logged; nothing else uses the list.
        while (it.hasNext()) {
            String providerId = ((UserInfo) it.next()).getProviderId();
            Timber.Tree tree = Timber.Forest;
            "Provider ID: ".concat(providerId);
            Object[] logArgs = new Object[0];
            tree.getClass();
            tree.d("Provider ID: ".concat(providerId), logArgs);
        }
        // Mode 0 is Context.MODE_PRIVATE. The push id is read here, before clearPreferences runs
        // further down.
        SharedPreferences pref = requireActivity().getSharedPreferences("rb_shared_preference", 0);
        String push = pref.getString("push_id", null);
        Timber.Tree tree2 = Timber.Forest;
        Object[] logArgs = new Object[0];
        tree2.getClass();
        tree2.d("Stored push id present: %b", push != null);
        if (push != null) {
            Timber.d("Removing push id");
            DatabaseReference access = AppUtils.usersRef;
            FirebaseUser firebaseUser2 = this.currentUser;
            String uid;
            if (firebaseUser2 != null) {
                uid = firebaseUser2.getUid();
            } else {
                uid = null;
            }
            Intrinsics.checkNotNull(uid);
            // Ordering by value with startAt and endAt both set to push selects only the children
            // under pushids whose value equals the stored id. For example, a stored id of "abc"
            // matches each "pushids" child whose value is exactly "abc".
            Query ref = access.child(uid).child("pushids").orderByValue();
            // The single-value listener fires once with the matching children and is then removed;
            // PushTokenRemover gets the id it should match.
            ref.startAt(push).endAt(push).addListenerForSingleValueEvent(new PushTokenRemover(push));
        }
        DatabaseReference fc = AppUtils.usersRef;
        FirebaseUser firebaseUser3 = this.currentUser;
        String uid2;
        if (firebaseUser3 != null) {
            uid2 = firebaseUser3.getUid();
        } else {
            uid2 = null;
        }
        Intrinsics.checkNotNull(uid2);
        // Writing null removes the user's "push_id" node; this happens whether or not a push id
        // was stored locally.
        fc.child(uid2).child("push_id").setValue(null);
        FragmentActivity requireActivity = requireActivity();
        AppUtils.clearPreferences(requireActivity);
        FirebaseAuth.getInstance().signOut();
        // Navigates to the given destination with no arguments and no nav options, after sign-out
        // has completed.
        NavHostFragment.findNavController(this).navigate(2131297010, null, null);
    }
}
