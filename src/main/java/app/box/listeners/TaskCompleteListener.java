/*
 * Handles the completion of five kinds of Firebase task with one listener class. Each constructor
 * stores a different owner type and sets kind to match, and onComplete casts owner back to that
 * type in the matching branch. Successful tasks update view model LiveData, move in the navigation
 * graph, or finish account deletion. Failures are logged, shown as a toast, or answered with a
 * follow-up dialog, and two kinds ignore failure entirely.
 */
package app.box.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.callefen.android.R;
import com.callefen.android.box.PinFragment;
import com.callefen.android.models.Box;
import com.callefen.android.profile.ColorFragment;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.settings.SettingsFragment;

import app.backend.AppUtils;
import app.boxui.BoxCreationViewModel;
import app.settings.ui.SettingsDialogClickListener;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class TaskCompleteListener implements OnCompleteListener<Void> {

        /**
         * Kind 0 is a pin fragment, 1 a box creation view model, 2 a color fragment, 3 a profile
         * view model and 4 a settings fragment. Only the constructors set it, so the cast in each
         * branch matches the stored owner.
         */
        public final int kind;
        public final Object owner;

        @Override
        public final void onComplete(Task<Void> task) {
            int kindValue = kind;
            // Stays null; it becomes the logged text when a failed task carries no exception.
            String msg = null;
            switch (kindValue) {
                case 0: {
                    PinFragment fragment = (PinFragment) owner;
                    int defaultValue = PinFragment.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    if (task.isSuccessful()) {
                        Box currentBox = fragment.currentBox;
                        if (currentBox == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                            throw null;
                        }
                        // Marks the local box as whitelisted before it goes into the bundle, so
                        // the box screen receives the updated flag. A failed task does nothing in
                        // this branch.
                        currentBox.setWhitelisted(Boolean.TRUE);
                        Box box = fragment.currentBox;
                        if (box == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                            throw null;
                        }
                        // popUpTo the home destination with inclusive false removes every
                        // destination above home from the back stack but keeps home itself, so
                        // pressing back on the box screen returns home.
                        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build();
                        NavController controller = NavHostFragment.findNavController(fragment);
                        Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
                        Bundle bundle = new Bundle();
                        if (Parcelable.class.isAssignableFrom(Box.class)) {
                            bundle.putParcelable("box", (Parcelable) (Object) box);
                        } else if (Serializable.class.isAssignableFrom(Box.class)) {
                            bundle.putSerializable("box", box);
                        } else {
                            throw new UnsupportedOperationException(Intrinsics.stringPlus(Box.class.getName(), " must implement Parcelable or Serializable or must be an Enum."));
                        }

                        controller.navigate(R.id.action_global_boxFragment, bundle, navOptions);
                    }

                    return;
                }
                case 1: {
                    BoxCreationViewModel viewModel = (BoxCreationViewModel) owner;
                    Intrinsics.checkNotNullParameter(viewModel, "this$0");
                    if (task.isSuccessful()) {
                        AppLogger.INSTANCE.log("Box creation successful");
                        // Uses setValue rather than postValue, so this must run on the main
                        // thread; it posts true on success and false on failure.
                        viewModel.result.setValue(true);
                    } else {
                        AppLogger.LogSink logger = AppLogger.INSTANCE;
                        Exception ex = task.getException();
                        // When the task has no exception, the logged text ends in null.
                        logger.log(Intrinsics.stringPlus("Box creation error: ", ex != null ? ex.getMessage() : msg));
                        viewModel.result.setValue(false);
                    }

                    return;
                }
                case 2: {
                    ColorFragment fragment = (ColorFragment) owner;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    if (task.isSuccessful()) {
                        NavController controller = NavHostFragment.findNavController(fragment);
                        Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
                        controller.navigateUp();
                    } else {
                        Toast.makeText(fragment.requireActivity(), "Unable to update theme color", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                case 3: {
                    ProfileViewModel viewModel = (ProfileViewModel) owner;
                    Intrinsics.checkNotNullParameter(viewModel, "this$0");
                    if (task.isSuccessful()) {
                        // Only a successful task changes followStatus; a failed one leaves it as
                        // it was.
                        viewModel.followStatus.setValue(ProfileViewModel.FollowStatus.BLOCKED_BY_YOU);
                    }
                    return;
                }
                // The default branch covers kind 4, account deletion started from the settings
                // screen.
                default: {
                    SettingsFragment fragment = (SettingsFragment) owner;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    if (task.isSuccessful()) {
                        AppLogger.INSTANCE.log("Account deleted");
                        Toast.makeText(fragment.requireActivity(), R.string.account_deletion_complete, Toast.LENGTH_SHORT).show();
                        AppUtils appUtils = AppUtils.INSTANCE;
                        FragmentActivity activity = fragment.requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        // Local state is cleared in order: stored preferences, then the Firebase
                        // session, then the LoginManager session, and only then does the
                        // onboarding screen open.
                        AppUtils.clearPreferences(activity);
                        FirebaseAuth.getInstance().signOut();
                        LoginManager loginManager = LoginManager.getInstance();
                        // The null check lets sign-out finish even when no LoginManager instance
                        // is returned.
                        if (loginManager != null) {
                            loginManager.logOut();
                        }
                        NavController controller = NavHostFragment.findNavController(fragment);
                        Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
                        controller.navigate(R.id.onBoardingFragment, null, null);
                    } else {
                        AppLogger.LogSink logger = AppLogger.INSTANCE;
                        Exception ex = task.getException();
                        logger.log(Intrinsics.stringPlus("Unable to delete account. ", ex != null ? ex.getMessage() : msg));
                        // Firebase refuses account deletion when the sign-in is not recent. That
                        // case gets a dialog whose continue button runs
                        // SettingsDialogClickListener mode 6, while any other error gets a generic
                        // toast.
                        if (task.getException() instanceof FirebaseAuthRecentLoginRequiredException) {
                            new AlertDialog.Builder(fragment.requireActivity())
                                    .setTitle(fragment.getResources().getString(R.string.title_delete_account))
                                    .setMessage(fragment.getResources().getString(R.string.settings_delete_account_msg))
                                    .setPositiveButton(fragment.getResources().getString(R.string.label_continue), new SettingsDialogClickListener(fragment, 6))
                                    .setNegativeButton(fragment.getResources().getString(R.string.cancel_label), FragmentDialogListener.DEFAULT).show();
                        } else {
                            Toast.makeText(fragment.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    return;
                }
            }
        }

        /**
         * Each constructor fixes kind for its owner type; for example, a PinFragment owner gets
         * kind 0.
         */
        public TaskCompleteListener(PinFragment fragment) {
            kind = 0;
            this.owner = fragment;
        }

        public TaskCompleteListener(ColorFragment fragment) {
            kind = 2;
            this.owner = fragment;
        }

        public TaskCompleteListener(ProfileViewModel viewModel) {
            kind = 3;
            this.owner = viewModel;
        }

        public TaskCompleteListener(SettingsFragment fragment) {
            kind = 4;
            this.owner = fragment;
        }

        public TaskCompleteListener(BoxCreationViewModel viewModel) {
            kind = 1;
            this.owner = viewModel;
        }}
