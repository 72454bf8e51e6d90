/*
 * Drives the home screen's visible state from three kinds of observed data, chosen by the kind
 * number given to each instance. Kind 0 reacts to auth state. When authenticated, it hides panels
 * and starts watching the user's profile by registering a kind-2 observer. When a guest, it shows
 * the guest menu and panels. Any other state clears the toolbar, drops profile observation and
 * navigates to username creation or onboarding, signing out first on error. Kind 1 copies the live
 * box list into the fragment, toggles empty and non-empty views, and always ends the refresh
 * spinner. Kind 2 stores the fetched profile, shows an avatar or an initial badge, and sets the
 * welcome text.
 */
package app.boxes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;

import java.util.List;
import java.util.Locale;

import ui.binding.ContentDetailBinding;
import com.google.firebase.auth.FirebaseUser;
import com.bumptech.glide.load.resource.gif.GifOptions;
import timber.log.Timber;
import app.backend.AppUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each call casts obj to the type its kind expects, so an instance must only be attached to data
 * of that type or the cast throws ClassCastException.
 */
public final class HomeStateObserver implements Observer {

    // 0: auth state, 1: live box list, otherwise: fetched user profile
    public final int kind;
    public final HomeFragment home;

    /**
     * The kind is fixed at construction; within this class only kind 2 is created, for the profile
     * data.
     */
    public HomeStateObserver(HomeFragment homeFragment, int kind) {
        this.kind = kind;
        this.home = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        String str;
        switch (this.kind) {
            case 0:
                HomeFragment homeFragment = this.home;
                AuthViewModel.AuthState authState = (AuthViewModel.AuthState) obj;
                int i2 = HomeFragment.START_INDEX;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                Timber.Tree logSink2 = Timber.Forest;
                // The log line shows the uid or the text "null" when no one is signed in, e.g.
                // "AUTH: Auth State: GUEST, uid: null".
                StringBuilder a10 = new StringBuilder().append("AUTH: Auth State: ").append(authState).append(", uid: ");
                FirebaseAuth firebaseAuth = homeFragment.auth;
                // auth is set later than construction; reading it before it is set throws instead
                // of handling the state.
                if (firebaseAuth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                a10.append(currentUser == null ? null : currentUser.getUid());
                logSink2.d(a10.toString());
                if (authState == AuthViewModel.AuthState.AUTHENTICATED) {
                    Toolbar toolbar = homeFragment.toolbar;
                    if (toolbar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                        throw null;
                    }
                    // The menu is cleared and the activity's options menu invalidated so it is
                    // rebuilt; an authenticated user gets no toolbar items from this branch.
                    toolbar.getMenu().clear();
                    homeFragment.requireActivity().invalidateOptionsMenu();
                    ContentDetailBinding contentDetailBinding = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding);
                    // Visibility 8 is View.GONE; the bottom panel, progress bar, action button and
                    // top panel are all hidden for a signed-in user.
                    contentDetailBinding.bottomPanel.setVisibility(8);
                    ContentDetailBinding contentDetailBinding2 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding2);
                    contentDetailBinding2.progressBar.setVisibility(8);
                    ContentDetailBinding contentDetailBinding3 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding3);
                    contentDetailBinding3.actionButton.setVisibility(8);
                    ContentDetailBinding contentDetailBinding4 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding4);
                    contentDetailBinding4.topPanel.setVisibility(8);
                    // This check uses FirebaseAuth.getInstance() rather than the fragment's auth
                    // field.
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null) {
                        // The profile LiveData is built only once and reused when AUTHENTICATED is
                        // delivered again; the error and other non-guest branches reset it to
                        // null.
                        if (homeFragment.observedData == null) {
                            AuthViewModel authViewModel = homeFragment.getAuthViewModel();
                            String R = firebaseUser.getUid();
                            Intrinsics.checkNotNullExpressionValue(R, "user.uid");
                            homeFragment.observedData = authViewModel.new UserProfileLiveData(R);
                        }
                        LiveData<User> liveData = homeFragment.observedData;
                        Intrinsics.checkNotNull(liveData);
                        // Without this guard, each repeated AUTHENTICATED event would add another
                        // kind-2 observer and render the profile several times per update.
                        if (!liveData.hasObservers()) {
                            LiveData<User> liveData2 = homeFragment.observedData;
                            Intrinsics.checkNotNull(liveData2);
                            // The observer is bound to the view lifecycle owner, so it is removed
                            // when the fragment's view is destroyed.
                            liveData2.observe(homeFragment.getViewLifecycleOwner(), new HomeStateObserver(homeFragment, 2));
                        }
                    }
                    return;
                } else if (authState == AuthViewModel.AuthState.GUEST) {
                    ContentDetailBinding contentDetailBinding5 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding5);
                    contentDetailBinding5.progressBar.setVisibility(8);
                    ContentDetailBinding contentDetailBinding6 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding6);
                    contentDetailBinding6.actionButton.setVisibility(0);
                    ContentDetailBinding contentDetailBinding7 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding7);
                    contentDetailBinding7.followButton.setVisibility(8);
                    Toolbar toolbar2 = homeFragment.toolbar;
                    if (toolbar2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                        throw null;
                    }
                    toolbar2.getMenu().clear();
                    Toolbar toolbar3 = homeFragment.toolbar;
                    if (toolbar3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                        throw null;
                    }
                    toolbar3.inflateMenu(R.menu.menu_home_guest);
                    // Recent boxes decide the guest layout: with one or more, the menu button and
                    // top panel are shown; with none, the menu button is hidden and the bottom
                    // panel shown.
                    if (homeFragment.recentBoxes.size() > 0) {
                        ContentDetailBinding contentDetailBinding8 = homeFragment.binding;
                        Intrinsics.checkNotNull(contentDetailBinding8);
                        contentDetailBinding8.menuButton.setVisibility(0);
                        ContentDetailBinding contentDetailBinding9 = homeFragment.binding;
                        Intrinsics.checkNotNull(contentDetailBinding9);
                        contentDetailBinding9.topPanel.setVisibility(0);
                        return;
                    }
                    ContentDetailBinding contentDetailBinding10 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding10);
                    contentDetailBinding10.menuButton.setVisibility(8);
                    ContentDetailBinding contentDetailBinding11 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding11);
                    contentDetailBinding11.bottomPanel.setVisibility(0);
                    return;
                } else {
                    // Reached for every state other than AUTHENTICATED and GUEST; the progress bar
                    // is shown while the screen navigates away.
                    ContentDetailBinding contentDetailBinding12 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding12);
                    contentDetailBinding12.progressBar.setVisibility(0);
                    Toolbar toolbar4 = homeFragment.toolbar;
                    if (toolbar4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                        throw null;
                    }
                    toolbar4.getMenu().clear();
                    ContentDetailBinding contentDetailBinding13 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding13);
                    contentDetailBinding13.followButton.setVisibility(8);
                    ContentDetailBinding contentDetailBinding14 = homeFragment.binding;
                    Intrinsics.checkNotNull(contentDetailBinding14);
                    contentDetailBinding14.actionButton.setVisibility(8);
                    // Profile observation is torn down and observedData cleared, so a later
                    // AUTHENTICATED state builds fresh LiveData from the then-current uid.
                    LiveData<User> liveData3 = homeFragment.observedData;
                    if (liveData3 != null) {
                        liveData3.removeObservers(homeFragment.getViewLifecycleOwner());
                        homeFragment.observedData = null;
                    }
                    // VERIFIED sends the user to username creation; UNAUTHENTICATED goes to
                    // onboarding.
                    if (authState == AuthViewModel.AuthState.VERIFIED) {
                        NavController u10 = NavHostFragment.findNavController(homeFragment);
                        Intrinsics.checkNotNullExpressionValue(u10, "NavHostFragment.findNavController(this)");
                        u10.navigate(R.id.action_global_createUsernameFragment, null, null);
                    } else if (authState == AuthViewModel.AuthState.UNAUTHENTICATED) {
                        NavController u11 = NavHostFragment.findNavController(homeFragment);
                        Intrinsics.checkNotNullExpressionValue(u11, "NavHostFragment.findNavController(this)");
                        u11.navigate(R.id.onBoardingFragment, null, null);
                    } else {
                        // Any remaining state is treated as an error: a short toast (0 is
                        // Toast.LENGTH_SHORT) is shown, then stored preferences are cleared and
                        // the session signed out before navigating, so onboarding starts with no
                        // session left.
                        logSink2.d("AUTH: Auth state has error");
                        Toast.makeText(homeFragment.requireActivity(), R.string.unknown_error, 0).show();
                        AppUtils appUtils = AppUtils.INSTANCE;
                        FragmentActivity requireActivity = homeFragment.requireActivity();
                        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                        AppUtils.clearPreferences(requireActivity);
                        FirebaseAuth firebaseAuth2 = homeFragment.auth;
                        if (firebaseAuth2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }
                        firebaseAuth2.signOut();
                        NavController u12 = NavHostFragment.findNavController(homeFragment);
                        Intrinsics.checkNotNullExpressionValue(u12, "NavHostFragment.findNavController(this)");
                        u12.navigate(R.id.onBoardingFragment, null, null);
                    }
                    return;
                }
            case 1:
                HomeFragment homeFragment2 = this.home;
                // The list is used without a null check, so a null value from the source would
                // throw at size().
                List<Box> list = (List) obj;
                int i10 = HomeFragment.START_INDEX;
                Intrinsics.checkNotNullParameter(homeFragment2, "this$0");
                Timber.Tree logSink3 = Timber.Forest;
                logSink3.d(Intrinsics.stringPlus("Live boxes count: ", list.size()));
                // Empty list: the count and list views are hidden, and the rest of the layout
                // depends on whether recent boxes exist and who is signed in.
                if (list.isEmpty()) {
                    ContentDetailBinding contentDetailBinding15 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding15);
                    contentDetailBinding15.countText.setVisibility(8);
                    ContentDetailBinding contentDetailBinding16 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding16);
                    contentDetailBinding16.recyclerView.setVisibility(8);
                    // No live or recent boxes: card, top panel and menu button are hidden; an
                    // anonymous user sees the bottom panel, a signed-in user sees the footer and
                    // follow button, and with no user none of these are shown.
                    if (homeFragment2.recentBoxes.isEmpty()) {
                        ContentDetailBinding contentDetailBinding17 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding17);
                        contentDetailBinding17.cardLayout.setVisibility(8);
                        ContentDetailBinding contentDetailBinding18 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding18);
                        contentDetailBinding18.topPanel.setVisibility(8);
                        ContentDetailBinding contentDetailBinding19 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding19);
                        contentDetailBinding19.menuButton.setVisibility(8);
                        FirebaseAuth firebaseAuth3 = homeFragment2.auth;
                        if (firebaseAuth3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }
                        FirebaseUser f10 = firebaseAuth3.getCurrentUser();
                        if (f10 != null) {
                            if (f10.isAnonymous()) {
                                ContentDetailBinding contentDetailBinding20 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding20);
                                contentDetailBinding20.bottomPanel.setVisibility(0);
                            } else {
                                ContentDetailBinding contentDetailBinding21 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding21);
                                contentDetailBinding21.footerLayout.setVisibility(0);
                                ContentDetailBinding contentDetailBinding22 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding22);
                                contentDetailBinding22.followButton.setVisibility(0);
                            }
                        }
                    } else {
                        // Recent boxes but no live ones: the menu button is shown and the bottom
                        // and footer are hidden; anonymous users get the top panel, others get the
                        // card layout and follow button.
                        ContentDetailBinding contentDetailBinding23 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding23);
                        contentDetailBinding23.menuButton.setVisibility(0);
                        ContentDetailBinding contentDetailBinding24 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding24);
                        contentDetailBinding24.bottomPanel.setVisibility(8);
                        ContentDetailBinding contentDetailBinding25 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding25);
                        contentDetailBinding25.footerLayout.setVisibility(8);
                        FirebaseAuth firebaseAuth4 = homeFragment2.auth;
                        if (firebaseAuth4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }
                        FirebaseUser f11 = firebaseAuth4.getCurrentUser();
                        if (f11 != null) {
                            if (f11.isAnonymous()) {
                                ContentDetailBinding contentDetailBinding26 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding26);
                                contentDetailBinding26.topPanel.setVisibility(0);
                            } else {
                                ContentDetailBinding contentDetailBinding27 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding27);
                                contentDetailBinding27.cardLayout.setVisibility(0);
                                ContentDetailBinding contentDetailBinding28 = homeFragment2.binding;
                                Intrinsics.checkNotNull(contentDetailBinding28);
                                contentDetailBinding28.followButton.setVisibility(0);
                            }
                        }
                    }
                } else {
                    // Non-empty list: the list views are shown and every empty-state view is
                    // hidden.
                    ContentDetailBinding contentDetailBinding29 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding29);
                    contentDetailBinding29.menuButton.setVisibility(0);
                    ContentDetailBinding contentDetailBinding30 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding30);
                    contentDetailBinding30.countText.setVisibility(0);
                    ContentDetailBinding contentDetailBinding31 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding31);
                    contentDetailBinding31.recyclerView.setVisibility(0);
                    ContentDetailBinding contentDetailBinding32 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding32);
                    contentDetailBinding32.footerLayout.setVisibility(8);
                    ContentDetailBinding contentDetailBinding33 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding33);
                    contentDetailBinding33.bottomPanel.setVisibility(8);
                    ContentDetailBinding contentDetailBinding34 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding34);
                    contentDetailBinding34.cardLayout.setVisibility(8);
                    ContentDetailBinding contentDetailBinding35 = homeFragment2.binding;
                    Intrinsics.checkNotNull(contentDetailBinding35);
                    contentDetailBinding35.topPanel.setVisibility(8);
                    // The contents of boxes are replaced in place rather than assigning a new
                    // list, and notifyDataSetChanged then redraws every row.
                    homeFragment2.boxes.clear();
                    homeFragment2.boxes.addAll(list);
                    logSink3.d(Intrinsics.stringPlus("boxList size: ", homeFragment2.boxes.size()));
                    RecyclerView.Adapter<?> boxAdapter = homeFragment2.boxAdapter;
                    if (boxAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("boxAdapter");
                        throw null;
                    }
                    boxAdapter.notifyDataSetChanged();
                    // Only the first box decides the follow button; areEqual with TRUE means a
                    // by_host of null or false shows it, e.g. a first box with by_host null gives
                    // a visible follow button.
                    if (Intrinsics.areEqual(list.get(0).getBy_host(), Boolean.TRUE)) {
                        ContentDetailBinding contentDetailBinding36 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding36);
                        contentDetailBinding36.followButton.setVisibility(8);
                    } else {
                        ContentDetailBinding contentDetailBinding37 = homeFragment2.binding;
                        Intrinsics.checkNotNull(contentDetailBinding37);
                        contentDetailBinding37.followButton.setVisibility(0);
                    }
                }
                // The spinner is stopped after both empty and non-empty lists, which ends
                // refreshes started by HomeActionListener.onRefresh.
                ContentDetailBinding contentDetailBinding38 = homeFragment2.binding;
                Intrinsics.checkNotNull(contentDetailBinding38);
                contentDetailBinding38.refreshLayout.setRefreshing(false);
                return;
            default:
                HomeFragment homeFragment3 = this.home;
                User user = (User) obj;
                int i11 = HomeFragment.START_INDEX;
                Intrinsics.checkNotNullParameter(homeFragment3, "this$0");
                Timber.d(Intrinsics.stringPlus("Fetched profile: ", user.getUsername()));
                // The profile is stored on the fragment first; the checks below read it back
                // through the fragment's user field.
                homeFragment3.user = user;
                ContentDetailBinding contentDetailBinding39 = homeFragment3.binding;
                Intrinsics.checkNotNull(contentDetailBinding39);
                // Avatar and name badge are both hidden first so that at most one is shown after
                // the checks; anonymous or signed-out users keep both hidden.
                contentDetailBinding39.avatarImage.setVisibility(8);
                ContentDetailBinding contentDetailBinding40 = homeFragment3.binding;
                Intrinsics.checkNotNull(contentDetailBinding40);
                contentDetailBinding40.nameText.setVisibility(8);
                FirebaseUser firebaseUser2 = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser2 != null && !firebaseUser2.isAnonymous()) {
                    User user2 = homeFragment3.user;
                    if (user2 != null) {
                        String avatar = user2.getAvatar();
                        // A non-empty avatar is loaded with Glide with GIF animation disabled; if
                        // the fragment has no activity the load is skipped but the click listener
                        // is still attached.
                        if (!(avatar == null || avatar.length() == 0)) {
                            ContentDetailBinding contentDetailBinding41 = homeFragment3.binding;
                            Intrinsics.checkNotNull(contentDetailBinding41);
                            contentDetailBinding41.avatarImage.setVisibility(0);
                            FragmentActivity activity = homeFragment3.getActivity();
                            if (activity != null) {
                                User avatarUser = homeFragment3.user;
                                RequestBuilder<Drawable> request = Glide.with(activity).load(avatarUser == null ? null : avatarUser.getAvatar()).set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
                                ContentDetailBinding contentDetailBinding42 = homeFragment3.binding;
                                Intrinsics.checkNotNull(contentDetailBinding42);
                                request.into(contentDetailBinding42.avatarImage);
                            }
                            ContentDetailBinding contentDetailBinding43 = homeFragment3.binding;
                            Intrinsics.checkNotNull(contentDetailBinding43);
                            contentDetailBinding43.avatarImage.setOnClickListener(new HomeClickListener(homeFragment3, 4));
                        } else {
                            User user3 = homeFragment3.user;
                            // With no avatar but a lowercase username, a tinted initial badge is
                            // shown instead; a null theme fails checkNotNull and throws.
                            if ((user3 == null ? null : user3.getLc_username()) != null) {
                                ContentDetailBinding contentDetailBinding44 = homeFragment3.binding;
                                Intrinsics.checkNotNull(contentDetailBinding44);
                                Drawable background = contentDetailBinding44.nameText.getBackground();
                                AppUtils appUtils2 = AppUtils.INSTANCE;
                                Context requireContext = homeFragment3.requireContext();
                                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                                User user4 = homeFragment3.user;
                                Integer theme = user4 == null ? null : user4.getTheme();
                                Intrinsics.checkNotNull(theme);
                                // The badge background is tinted with the colour AppUtils maps
                                // from the user's theme code.
                                background.setTint(AppUtils.colorForCode(requireContext, theme));
                                ContentDetailBinding contentDetailBinding45 = homeFragment3.binding;
                                Intrinsics.checkNotNull(contentDetailBinding45);
                                TextView textView = contentDetailBinding45.nameText;
                                User user5 = homeFragment3.user;
                                if (user5 == null) {
                                    str = null;
                                } else {
                                    String lc_username = user5.getLc_username();
                                    if (lc_username == null) {
                                        str = null;
                                    } else {
                                        // Takes the first character and uppercases it in the
                                        // default locale, e.g. "maria" gives "M"; an empty
                                        // lc_username makes substring throw
                                        // StringIndexOutOfBoundsException.
                                        String substring = lc_username.substring(0, 1);
                                        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                                        Locale locale = Locale.getDefault();
                                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                                        str = substring.toUpperCase(locale);
                                        Intrinsics.checkNotNullExpressionValue(str, "(this as java.lang.String).toUpperCase(locale)");
                                    }
                                }
                                textView.setText(str);
                                ContentDetailBinding contentDetailBinding46 = homeFragment3.binding;
                                Intrinsics.checkNotNull(contentDetailBinding46);
                                contentDetailBinding46.nameText.setOnClickListener(new HomeClickListener(homeFragment3, 5));
                                ContentDetailBinding contentDetailBinding47 = homeFragment3.binding;
                                Intrinsics.checkNotNull(contentDetailBinding47);
                                contentDetailBinding47.nameText.setVisibility(0);
                            }
                        }
                    }
                }
                // The welcome text is set on every profile update, whatever the branches above
                // did, and is formatted with lc_username, which may be null.
                ContentDetailBinding contentDetailBinding48 = homeFragment3.binding;
                Intrinsics.checkNotNull(contentDetailBinding48);
                TextView textView2 = (TextView) contentDetailBinding48.contentHolder.welcomeText;
                Resources resources = homeFragment3.getResources();
                int i12 = R.string.welcome_user_label;
                Object[] objArr = new Object[1];
                User user6 = homeFragment3.user;
                objArr[0] = user6 == null ? null : user6.getLc_username();
                textView2.setText(resources.getString(i12, objArr));
                return;
        }
    }
}
