package com.callefen.android.settings;

import common.FactoryProducer;
import common.FragmentCallback;
import common.LazyProducer;
import common.ObserverAdapter;
import common.ResultListener;
import common.UidLiveData;

import http.HeaderBuilder;
import http.HttpCall;
import http.HttpClient;

import viewmodel.StoreOwnerProducer;

import databinding.FragmentSettingsBinding;

import producers.LazyOwnerProducer;

import settingsui.FragmentProducer;
import settingsui.InsetsListener;
import settingsui.ResponseTypeMapping;
import settingsui.SettingsClickListener;
import settingsui.SpotifyViewModel;
import settingsui.SwitchListener;

import lazyinit.Lazies;

import lazytypes.LazyMode;
import lazytypes.LazyValue;

import util.SessionUtils;

import viewcompat.InsetsCompat;
import viewcompat.ViewRegistry;

import request.RequestBuilder;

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

import auth.AuthUser;
import auth.ProviderInfo;

import authimpl.AuthUserImpl;

import jvm.ClassRefs;
import jvm.NullChecks;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.models.User;

import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import bindingutil.ViewLookup;

import data.DatabaseRefs;

import database.DatabaseQuery;

import dbref.DbReference;

import delegates.ViewModelDelegate;

import enums.EnumOrdinals;

import log.LogTree;

import logging.Logs;

import network.ProfileCallback;

import profile.ProfileViewModel;

import spotifyauth.AuthResponse;

import spotifyclient.AuthClient;

import startup.FirebaseSetup;

/**
 * Settings screen. The binding is only set between onCreateView and onDestroyView, and the
 * signed-in user is read once, in onCreate.
 */
public final class SettingsFragment extends Fragment {
    public FragmentSettingsBinding binding;
    public AuthUser firebaseUser;
    public User user;
    public final ViewModelDelegate spotifyViewModel$delegate;
    public final ViewModelDelegate profileViewModel$delegate;

    /**
     * The Spotify view model's owner is computed once, on first access, and is shared by its store
     * and extras producers, so both see the same owner.
     */
    public SettingsFragment() {
        FragmentProducer ownerProducer = new FragmentProducer(this, 2);
        LazyValue owner = Lazies.lazyOf(LazyMode.NONE, new LazyProducer(ownerProducer, 26));
        this.spotifyViewModel$delegate = viewmodels.ViewModelLazies.create(this, ClassRefs.kotlinClass(SpotifyViewModel.class), new LazyOwnerProducer(owner, 22), new LazyOwnerProducer(owner, 23), new FactoryProducer(this, owner, 26));
        this.profileViewModel$delegate = viewmodels.ViewModelLazies.create(this, ClassRefs.kotlinClass(ProfileViewModel.class), new StoreOwnerProducer(this, 29), new FragmentProducer(this, 0), new FragmentProducer(this, 1));
    }

    public final ProfileViewModel getProfileViewModel() {
        return (ProfileViewModel) this.profileViewModel$delegate.getValue();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts at -1, so a response type of 0 is never mapped and ends up in the generic error
        // branch, which shows a toast and logs.
        int mappedType = -1;
        // -1 is Activity.RESULT_OK. Any other result code is only logged, whatever the request
        // code was.
        if (resultCode == -1) {
            // Only request code 1337 is handled. A successful result for any other request code is
            // ignored without a log.
            if (requestCode == 1337) {
                // A successful result for this request must carry an intent, or checkNotNull
                // throws here.
                NullChecks.checkNotNull(data);
                AuthResponse response = AuthClient.getResponse(data, resultCode);
                int isTokenFetched = response.type;
                if (isTokenFetched != 0) {
                    // Mapped value 1 takes the token path, 2 shows only a toast, and any other
                    // value shows a toast and logs.
                    mappedType = ResponseTypeMapping.ordinals[EnumOrdinals.ordinal(isTokenFetched)];
                }
                if (mappedType != 1) {
                    if (mappedType != 2) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, 2131952195, 0).show();
                        }
                        LogTree tree = Logs.tree;
                        Object[] logArgs = new Object[0];
                        tree.getClass();
                        LogTree.log(logArgs);
                    } else {
                        FragmentActivity activity2 = getActivity();
                        if (activity2 != null) {
                            Toast.makeText(activity2, 2131952195, 0).show();
                        }
                    }
                } else {
                    String accessToken = response.accessToken;
                    LogTree tree2 = Logs.tree;
                    "Spotify token is ".concat(accessToken);
                    Object[] logArgs = new Object[0];
                    tree2.getClass();
                    LogTree.log(logArgs);
                    HttpClient client = new HttpClient();
                    try {
                        RequestBuilder c = new RequestBuilder(1);
                        String sb = "Bearer ".concat(accessToken);
                        ((HeaderBuilder) c.headers).add("Authorization", sb);
                        c.url("https://api.spotify.com/v1/me");
                        // The call is enqueued, so the profile result arrives later in
                        // ProfileCallback, which also receives the token. The catch below only
                        // covers failures while building or enqueuing the request.
                        HttpCall.newCall(client, c.build(), false).enqueue(new ProfileCallback(this, accessToken, 27, false));
                    } catch (Exception e) {
                        FragmentActivity activity3 = getActivity();
                        if (activity3 != null) {
                            Toast.makeText(activity3, 2131952195, 0).show();
                        }
                    }
                }
            }
        } else {
            LogTree tree3 = Logs.tree;
            Object[] logArgs = new Object[0];
            tree3.getClass();
            LogTree.log(logArgs);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth instance = FirebaseAuth.getInstance();
        // The user is read before FirebaseSetup.init runs, so it reflects whatever auth state
        // exists at that moment.
        this.firebaseUser = instance.f;
        FirebaseSetup.init();
        // With no signed-in user, the spotify_token listener is never registered.
        if (this.firebaseUser == null) {
            com.facebook.imagepipeline.nativecode.c_2.h(this).o(2131296786, false);
        } else {
            SpotifyViewModel viewModel = (SpotifyViewModel) this.spotifyViewModel$delegate.getValue();
            AuthUser currentUser = this.firebaseUser;
            String uid;
            if (currentUser != null) {
                uid = ((AuthUserImpl) currentUser).info.uid;
            } else {
                uid = null;
            }
            NullChecks.checkNotNull(uid);
            // Registered on each onCreate, this listener feeds the users/<uid>/spotify_token value
            // into the Spotify view model.
            DatabaseRefs.users.child(uid).child("spotify_token").addListener(new ResultListener(viewModel, 16));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root;
        View view = inflater.inflate(2131492949, container, false);
        // Every required child view is looked up in turn; i holds the id that is missing if one is absent
        int i = 2131296392;
        if ((TextView) ViewLookup.findChildView(view, 2131296392) != null) {
            i = 2131296420;
            TextView btnNotifications = (TextView) ViewLookup.findChildView(view, 2131296420);
            if (btnNotifications != null) {
                i = 2131296421;
                if ((TextView) ViewLookup.findChildView(view, 2131296421) != null) {
                    i = 2131296620;
                    TextView btnConnectSpotify = (TextView) ViewLookup.findChildView(view, 2131296620);
                    if (btnConnectSpotify != null) {
                        i = 2131296684;
                        TextView btnContactUs = (TextView) ViewLookup.findChildView(view, 2131296684);
                        if (btnContactUs != null) {
                            i = 2131296686;
                            if ((TextView) ViewLookup.findChildView(view, 2131296686) != null) {
                                i = 2131296853;
                                TextView btnLogOut = (TextView) ViewLookup.findChildView(view, 2131296853);
                                if (btnLogOut != null) {
                                    i = 2131296872;
                                    TextView btnMemories = (TextView) ViewLookup.findChildView(view, 2131296872);
                                    if (btnMemories != null) {
                                        i = 2131297007;
                                        TextView btnPrivacySettings = (TextView) ViewLookup.findChildView(view, 2131297007);
                                        if (btnPrivacySettings != null) {
                                            i = 2131297071;
                                            TextView btnRelationships = (TextView) ViewLookup.findChildView(view, 2131297071);
                                            if (btnRelationships != null) {
                                                i = 2131297168;
                                                SwitchMaterial btnShowAlert = (SwitchMaterial) ViewLookup.findChildView(view, 2131297168);
                                                if (btnShowAlert != null) {
                                                    i = 2131297205;
                                                    TextView btnSignOut = (TextView) ViewLookup.findChildView(view, 2131297205);
                                                    if (btnSignOut != null) {
                                                        i = 2131297310;
                                                        if ((MaterialToolbar) ViewLookup.findChildView(view, 2131297310) != null) {
                                                            i = 2131297316;
                                                            TextView tvDontWantToMiss = (TextView) ViewLookup.findChildView(view, 2131297316);
                                                            if (tvDontWantToMiss != null) {
                                                                i = 2131297331;
                                                                TextView version = (TextView) ViewLookup.findChildView(view, 2131297331);
                                                                if (version != null) {
                                                                    // The inflated layout's root must be a LinearLayout,
                                                                    // or this cast throws ClassCastException.
                                                                    root = (LinearLayout) view;
                                                                    this.binding = new FragmentSettingsBinding(root, btnNotifications, btnConnectSpotify, btnContactUs, btnLogOut, btnMemories, btnPrivacySettings, btnRelationships, btnShowAlert, btnSignOut, tvDontWantToMiss, version);
                                                                    // This first view is checked above but is not part
                                                                    // of the binding, so it is looked up again here.
                                                                    TextView appName2 = (TextView) root.findViewById(2131296392);
                                                                    InsetsListener insetsListener = new InsetsListener(appName2, 1);
                                                                    // Reading the registry makes sure the view-compat state is initialised before the listener is set
                                                                    WeakHashMap registry = ViewRegistry.views;
                                                                    InsetsCompat.setInsetsListener(root, insetsListener);
                                                                    ((MaterialToolbar) root.findViewById(2131297310)).setNavigationOnClickListener(new SettingsClickListener(this, 1));
                                                                    Object[] originalArgs = {"3.2.24"};
                                                                    // The version text is formatted into the string
                                                                    // resource as its single argument.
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
        // Here i holds the id of the first required view that was not found, and the message names
        // its resource.
        String originalArgs2 = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(originalArgs2));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding means no views are held after the view is destroyed. Any later
        // binding access fails the checkNotNull calls.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpotifyViewModel viewModel = (SpotifyViewModel) this.spotifyViewModel$delegate.getValue();
        // Needs a signed-in user: with none, checkNotNull throws before any listener is attached.
        AuthUser currentUser = this.firebaseUser;
        String userToken;
        if (currentUser != null) {
            userToken = ((AuthUserImpl) currentUser).info.uid;
        } else {
            userToken = null;
        }
        NullChecks.checkNotNull(userToken);
        UidLiveData viewDataResult = new UidLiveData(userToken, 4);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, even
        // though the fragment lives on.
        viewDataResult.observe(getViewLifecycleOwner(), new ObserverAdapter(23, new FragmentCallback(this, 11)));
        // The binding is re-read and checked before every listener. It is always non-null at this
        // point because onCreateView has just set it.
        FragmentSettingsBinding bindSpotify = this.binding;
        NullChecks.checkNotNull(bindSpotify);
        // Each SettingsClickListener gets this fragment and an integer that selects its action, so
        // the numbers must stay paired with the views they are set on.
        bindSpotify.btnShowAlert.setOnCheckedChangeListener(new SwitchListener(this, 0));
        FragmentSettingsBinding bindContactUs = this.binding;
        NullChecks.checkNotNull(bindContactUs);
        bindContactUs.btnPrivacySettings.setOnClickListener(new SettingsClickListener(this, 3));
        FragmentSettingsBinding bindMyPreference = this.binding;
        NullChecks.checkNotNull(bindMyPreference);
        bindMyPreference.btnNotifications.setOnClickListener(new SettingsClickListener(this, 4));
        FragmentSettingsBinding bindTopFriends = this.binding;
        NullChecks.checkNotNull(bindTopFriends);
        bindTopFriends.version.setOnClickListener(new SettingsClickListener(this, 5));
        FragmentSettingsBinding bindHiddenViaFacebook = this.binding;
        NullChecks.checkNotNull(bindHiddenViaFacebook);
        bindHiddenViaFacebook.btnContactUs.setOnClickListener(new SettingsClickListener(this, 6));
        FragmentSettingsBinding bindHiddenContacts = this.binding;
        NullChecks.checkNotNull(bindHiddenContacts);
        bindHiddenContacts.btnRelationships.setOnClickListener(new SettingsClickListener(this, 7));
        FragmentSettingsBinding bindImportContacts = this.binding;
        NullChecks.checkNotNull(bindImportContacts);
        bindImportContacts.tvDontWantToMiss.setOnClickListener(new SettingsClickListener(this, 8));
        FragmentSettingsBinding bindSignOut = this.binding;
        NullChecks.checkNotNull(bindSignOut);
        bindSignOut.btnLogOut.setOnClickListener(new SettingsClickListener(this, 9));
        FragmentSettingsBinding bindPrivacySettings = this.binding;
        NullChecks.checkNotNull(bindPrivacySettings);
        bindPrivacySettings.btnSignOut.setOnClickListener(new SettingsClickListener(this, 10));
        FragmentSettingsBinding bindContributors = this.binding;
        NullChecks.checkNotNull(bindContributors);
        bindContributors.btnConnectSpotify.setOnClickListener(new SettingsClickListener(this, 0));
        FragmentSettingsBinding bindPrivacyPolicy = this.binding;
        NullChecks.checkNotNull(bindPrivacyPolicy);
        bindPrivacyPolicy.btnMemories.setOnClickListener(new SettingsClickListener(this, 2));
    }

    /**
     * Sign-out steps in order: log providers, clean up push ids under the user, clear the session,
     * then the auth and navigation calls. The database paths use the uid of the user stored in
     * onCreate.
     */
    public final void signOut() {
        List providerList;
        AuthUser firebaseUser = this.firebaseUser;
        if (firebaseUser != null) {
            providerList = ((AuthUserImpl) firebaseUser).providerData;
        } else {
            providerList = null;
        }
        // Throws if no user was signed in when the fragment was created.
        NullChecks.checkNotNull(providerList);
        Iterator it = ((List) providerList).iterator();
        while (it.hasNext()) {
            String providerId = ((ProviderInfo) it.next()).getProviderId();
            LogTree tree = Logs.tree;
            "Provider ID: ".concat(providerId);
            Object[] logArgs = new Object[0];
            tree.getClass();
            LogTree.log(logArgs);
        }
        // Mode 0 is Context.MODE_PRIVATE. The push id is read from the app's private preferences
        // file.
        SharedPreferences pref = requireActivity().getSharedPreferences("rb_shared_preference", 0);
        String push = pref.getString("push_id", null);
        LogTree tree2 = Logs.tree;
        Object[] logArgs = new Object[0];
        tree2.getClass();
        LogTree.log(logArgs);
        // With no local push id, the pushids query is skipped and only the push_id field below is
        // written.
        if (push != null) {
            LogTree.log();
            DbReference access = DatabaseRefs.users;
            AuthUser firebaseUser2 = this.firebaseUser;
            String uid;
            if (firebaseUser2 != null) {
                uid = ((AuthUserImpl) firebaseUser2).info.uid;
            } else {
                uid = null;
            }
            NullChecks.checkNotNull(uid);
            // The query is refreshed before it is filtered, then it looks for entries under
            // pushids whose value equals the local push id. The listener gets that id to act on
            // the matches.
            DatabaseQuery ref = access.child(uid).child("pushids").query();
            ref.refresh();
            ref.matching(push).withValue(push).addListener(new ResultListener(push, 13));
        }
        DbReference fc = DatabaseRefs.users;
        AuthUser firebaseUser3 = this.firebaseUser;
        String uid2;
        if (firebaseUser3 != null) {
            uid2 = ((AuthUserImpl) firebaseUser3).info.uid;
        } else {
            uid2 = null;
        }
        NullChecks.checkNotNull(uid2);
        // Writes null to push_id whether or not a local push id was found.
        fc.child(uid2).child("push_id").setValue(null);
        FragmentActivity requireActivity = requireActivity();
        // The session is cleared only after the database writes have been issued, because those
        // writes still need the uid.
        SessionUtils.clearSession(requireActivity);
        FirebaseAuth.getInstance().e();
        com.facebook.imagepipeline.nativecode.c_2.h(this).j(2131297010, null, null);
    }
}
