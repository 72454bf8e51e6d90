/*
 * Routes clicks on a BoxFragment's views to a behaviour chosen by the action code fixed at
 * construction. Codes 0 to 12 each have their own branch, and any other code falls to a default
 * that collapses the FAB menu. The branches read and write the fragment's binding, box,
 * currentUser and view model directly. The fragment's isLoading flag acts as the menu's open
 * state: action 8 flips it, and the branches that collapse the menu set it back to false. Action 8
 * also puts a listener with code 13 on headerLayout2, so a tap there closes the menu through the
 * default branch.
 */
package app.box.listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;
import ui.binding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class BoxClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; 0 to 12 have their own, while 13 and every other value take the
     * default.
     */
    public final int action;
    public final BoxFragment fragment;

    /**
     * The switch has only a default, so every action code stores the fragment the same way.
     */
    public BoxClickListener(BoxFragment boxFragment, int i) {
        this.action = i;
        switch (i) {
            default:
                fragment = boxFragment;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                int intValue0 = BoxFragment.DEFAULT_VALUE;
                // Opens the playlist, then closes the FAB menu and clears isLoading so the next
                // action 8 click opens it again.
                this.fragment.openSpotifyPlaylist();
                this.fragment.collapseFabMenu();
                this.fragment.isLoading = false;
                return;
            case 1:
                BoxFragment boxFragment = this.fragment;
                int intValue = BoxFragment.DEFAULT_VALUE;

                // Copies newRequestCount into initialRequestCount, as actions 5 and 6 also do.
                // Unlike action 6, this sets NEW even when NEW is already selected, and it shows
                // no progress bar.
                boxFragment.getBoxViewModel().initialRequestCount.setValue(boxFragment.getBoxViewModel().newRequestCount.getValue());
                boxFragment.getBoxViewModel().sortType.setValue(BoxViewModel.SortType.NEW);

                ActivityMainBinding binding = boxFragment.binding;
                binding.recyclerView.scrollToPosition(0);
                binding.appBarLayout.setExpanded(true, true);

                binding.toggleGroup.check(R.id.new_button);
                // 8 is View.GONE, so countText is hidden.
                binding.countText.setVisibility(8);
                return;
            case 2:
                BoxFragment boxFragment1 = this.fragment;
                int intValue1 = BoxFragment.DEFAULT_VALUE;

                Box box = boxFragment1.box;
                // Intrinsics.areEqual is null-safe and treats two nulls as equal. The owner branch
                // runs when the box's host equals the user's uid, and also when box and
                // currentUser are both null; one null against a value gives false.
                boolean ownsBox = Intrinsics.areEqual(box != null ? box.getHost() : null, boxFragment1.currentUser != null ? boxFragment1.currentUser.getUid() : null);
                if (ownsBox) {
                    // Only the positive button acts, through BoxNoticeClickListener with code 0;
                    // the null negative listener just lets the dialog close.
                    new AlertDialog.Builder(boxFragment1.requireActivity())
                            .setTitle(boxFragment1.getResources().getString(R.string.remove_notice_title))
                            .setMessage(boxFragment1.getResources().getString(R.string.remove_notice_message))
                            .setPositiveButton(boxFragment1.getResources().getString(R.string.remove_notice_btn), new BoxNoticeClickListener(boxFragment1, 0))
                            .setNegativeButton(boxFragment1.getResources().getString(R.string.cancel_label), null)
                            .show();
                } else {
                    // A user who does not own the box gets contentLayout hidden instead of a
                    // dialog.
                    ActivityMainBinding binding1 = boxFragment1.binding;
                    binding1.contentLayout.setVisibility(View.GONE);
                }
                return;
            case 3:
                BoxFragment boxFragment2 = this.fragment;
                int intValue2 = BoxFragment.DEFAULT_VALUE;

                Box box1 = boxFragment2.box;
                String info = box1 == null ? null : box1.getInfo();
                // With null or empty info this branch does nothing, so descriptionText is never
                // shown or faded for an empty box description.
                boolean plainDescription = info == null || info.length() == 0;
                if (!plainDescription) {
                    ActivityMainBinding binding2 = boxFragment2.binding;
                    // Fade the description out, showing it first for a while if it is hidden
                    if (binding2.descriptionText.getVisibility() == View.VISIBLE) {
                        // The running fade is cancelled first so it stops driving alpha before the
                        // new immediate fade takes over.
                        if (boxFragment2.infoAnimator != null) {
                            boxFragment2.infoAnimator.cancel();
                        }
                        boxFragment2.infoAnimator = binding2.descriptionText.animate()
                                .alpha(0.0f)
                                // The animator keeps the 5 s delay of the last fade; this one starts now.
                                .setStartDelay(0L)
                                .setDuration(1000L)
                                .setListener(new PlaceholderHideListener(boxFragment2));
                    } else {
                        if (boxFragment2.infoAnimator != null) {
                            boxFragment2.infoAnimator.cancel();
                        }
                        // Alpha is reset to 1 because a cancelled fade can leave it anywhere
                        // between 0 and 1. The text then stays fully visible for 5 s and fades
                        // over 1 s, 6 s in all.
                        binding2.descriptionText.setAlpha(1.0f);
                        binding2.descriptionText.setVisibility(View.VISIBLE);
                        boxFragment2.infoAnimator = binding2.descriptionText.animate()
                                .alpha(0.0f)
                                .setStartDelay(5000L)
                                .setDuration(1000L)
                                .setListener(new LoadingHideListener(boxFragment2));
                    }
                }
                return;
            case 4:
                BoxFragment boxFragment3 = this.fragment;
                int intValue3 = BoxFragment.DEFAULT_VALUE;

                NavController navController = NavHostFragment.findNavController(boxFragment3);
                // Returns to the previous destination of the fragment's NavController.
                navController.navigateUp();
                return;
            case 5:
                BoxFragment boxFragment4 = this.fragment;
                int intValue4 = BoxFragment.DEFAULT_VALUE;

                ActivityMainBinding binding3 = boxFragment4.binding;
                binding3.countText.setVisibility(8);

                boxFragment4.getBoxViewModel().initialRequestCount.setValue(boxFragment4.getBoxViewModel().newRequestCount.getValue());

                binding3.recyclerView.scrollToPosition(0);
                binding3.appBarLayout.setExpanded(true, true);

                binding3.toggleGroup.check(R.id.hot_button);
                // The sort and the progress bar change only when HOT is not already the sort, so a
                // repeat click just scrolls to the top and re-checks the button.
                if (boxFragment4.getBoxViewModel().sortType.getValue() != BoxViewModel.SortType.HOT) {
                    binding3.progressBar.setVisibility(View.VISIBLE);
                    boxFragment4.getBoxViewModel().sortType.setValue(BoxViewModel.SortType.HOT);
                }
                return;
            case 6:
                BoxFragment boxFragment5 = this.fragment;
                int intValue5 = BoxFragment.DEFAULT_VALUE;

                ActivityMainBinding binding4 = boxFragment5.binding;
                binding4.countText.setVisibility(8);

                boxFragment5.getBoxViewModel().initialRequestCount.setValue(boxFragment5.getBoxViewModel().newRequestCount.getValue());

                binding4.recyclerView.scrollToPosition(0);
                binding4.appBarLayout.setExpanded(true, true);

                binding4.toggleGroup.check(R.id.new_button);

                // If NEW is already the sort nothing reloads; otherwise the progress bar is shown
                // before sortType changes.
                if (boxFragment5.getBoxViewModel().sortType.getValue() != BoxViewModel.SortType.NEW) {
                    binding4.progressBar.setVisibility(View.VISIBLE);
                    boxFragment5.getBoxViewModel().sortType.setValue(BoxViewModel.SortType.NEW);
                }
                return;
            case 7:
                Fragment hostFragment = this.fragment;
                int intValue6 = BoxFragment.DEFAULT_VALUE;
                // The OK button uses the shared DialogOptionListener.BOX_DIALOG, and
                // setCancelable(true) also lets back or an outside tap dismiss the dialog.
                android.content.DialogInterface.OnClickListener dialogClickListener = DialogOptionListener.BOX_DIALOG;
                AlertDialog.Builder builder = new AlertDialog.Builder(hostFragment.requireActivity());
                builder.setTitle(R.string.box_paused_dialog_title);
                builder.setMessage(R.string.box_paused_dialog_msg);
                builder.setPositiveButton(R.string.label_ok, dialogClickListener);
                builder.setCancelable(true);
                builder.create();
                builder.show();
                return;
            case 8:
                BoxFragment boxFragment11 = this.fragment;
                int intValue11 = BoxFragment.DEFAULT_VALUE;

                // Toggles the floating action menu
                if (boxFragment11.isLoading) {
                    // The menu is open, so clear the flag and let the fragment collapse it.
                    boxFragment11.isLoading = false;
                    boxFragment11.collapseFabMenu();
                } else {
                    boxFragment11.isLoading = true;
                    OvershootInterpolator interpolator = new OvershootInterpolator();

                    ActivityMainBinding binding7 = boxFragment11.binding;
                    // ViewCompat.animate wraps the same animator that secondaryFab.animate()
                    // returns. The 300 ms duration and overshoot interpolator set below therefore
                    // apply to the 90 degree rotation and layer queued in between.
                    ViewPropertyAnimatorCompat fabAnimator = ViewCompat.animate(binding7.secondaryFab);
                    View fabView = binding7.secondaryFab;
                    if (fabView != null) {
                        fabView.animate().rotation(90.0f);
                    }
                    View layerView = binding7.secondaryFab;
                    if (layerView != null) {
                        layerView.animate().withLayer();
                    }
                    fabAnimator.setDuration(300L);
                    fabAnimator.setInterpolator(interpolator);
                    fabAnimator.start();

                    // A colour of 0 is fully transparent, so the header shows no background but
                    // now catches taps.
                    binding7.headerLayout2.setBackgroundColor(0);
                    binding7.headerLayout2.setClickable(true);
                    // Code 13 has no case, so a header tap runs the default branch, which logs and
                    // collapses the menu.
                    binding7.headerLayout2.setOnClickListener(new BoxClickListener(boxFragment11, 13));

                    binding7.doneFab.show();
                    binding7.shareFab.show();
                    binding7.tertiaryFab.show();

                    binding7.hintText.setVisibility(View.VISIBLE);
                    binding7.statusText.setVisibility(View.VISIBLE);
                    binding7.captionText.setVisibility(View.VISIBLE);

                    // editFab and footnoteText appear only when playlist_enabled is exactly TRUE;
                    // a null box or a null or false flag keeps them hidden.
                    if (boxFragment11.box != null && Intrinsics.areEqual(boxFragment11.box.getPlaylist_enabled(), Boolean.TRUE)) {
                        binding7.editFab.show();
                        binding7.footnoteText.setVisibility(View.VISIBLE);
                    }

                    // While the menu is open, the main FAB switches to a clear icon on dark grey.
                    binding7.secondaryFab.setImageResource(R.drawable.ic_clear_white_24dp);
                    binding7.secondaryFab.setBackgroundTintList(ColorStateList.valueOf(
                            boxFragment11.requireActivity().getColor(R.color.dark_grey)));
                }
                return;
            case 9:
                BoxFragment boxFragment12 = this.fragment;
                int intValue12 = BoxFragment.DEFAULT_VALUE;

                // Actions 9 and 10 both show RequestDialogFragment with the same tag, but only 9
                // also collapses the menu and resets isLoading.
                RequestDialogFragment RequestDialogFragment = new RequestDialogFragment(boxFragment12);
                RequestDialogFragment.show(boxFragment12.requireActivity().getSupportFragmentManager(), "Request song Fragment");
                boxFragment12.collapseFabMenu();
                boxFragment12.isLoading = false;
                return;
            case 10:
                BoxFragment boxFragment13 = this.fragment;
                int intValue13 = BoxFragment.DEFAULT_VALUE;

                RequestDialogFragment RequestDialogFragment1 = new RequestDialogFragment(boxFragment13);
                RequestDialogFragment1.show(boxFragment13.requireActivity().getSupportFragmentManager(), "Request song Fragment");
                return;
            case 11:
                BoxFragment boxFragment14 = this.fragment;
                int intValue14 = BoxFragment.DEFAULT_VALUE;

                // The notice dialog's submit is checked by AddNoticeClickListener, which accepts 6
                // to 100 characters.
                NoticeDialogFragment noticeDialogFragment = new NoticeDialogFragment(boxFragment14);
                noticeDialogFragment.show(boxFragment14.requireActivity().getSupportFragmentManager(), "Add notice Fragment");
                boxFragment14.collapseFabMenu();
                boxFragment14.isLoading = false;
                return;
            case 12:
                BoxFragment boxFragment15 = this.fragment;
                int intValue15 = BoxFragment.DEFAULT_VALUE;

                // Shares the box link through the fragment, then closes the menu.
                boxFragment15.shareBoxUrl();
                boxFragment15.collapseFabMenu();
                boxFragment15.isLoading = false;
                return;
            default:
                BoxFragment boxFragment16 = this.fragment;
                int intValue16 = BoxFragment.DEFAULT_VALUE;
                // Reached by code 13 from the header and by any other code without its own case.
                Timber.d("Hiding menu");

                boxFragment16.collapseFabMenu();
                boxFragment16.isLoading = false;
                return;
        }
    }
}
