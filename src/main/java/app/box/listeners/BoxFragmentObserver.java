/*
 * Routes LiveData changes for the box screen to one handler, picked by the type code given at
 * construction. Type 0 is tested before the switch, codes 1 to 11 each have their own case, and
 * any other code falls to the sort-toggle handler. Every handler reads or writes state owned by
 * the shared BoxFragment: its box, requestList, requestAdapter, countDownTimer, currentUser,
 * binding and BoxViewModel. Handlers that touch the binding check it for null and throw if it is
 * missing, so they must only run while the fragment's view exists. List handlers keep requestList
 * and the adapter in step by sending an adapter notification after each change.
 */
package app.box.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppUtils;
import logging.AppLogger;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.auth.FirebaseUser;
import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;
import com.callefen.android.models.Request;
import com.callefen.android.models.User;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves one observed stream. The type picks the handler and the fragment is the
 * target every handler works on.
 */
public final class BoxFragmentObserver implements Observer {

  /**
   * Codes 0 to 11 select a named handler. Any other value, negative ones included, selects the
   * sort-toggle handler.
   */
  public final int type;
  public final BoxFragment fragment;

  public BoxFragmentObserver(BoxFragment boxFragment, int i) {
    this.type = i;
    this.fragment = boxFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    if (this.type == 0) {
      boxPinObserver(obj);
      return;
    }
    switch (type) {

      case 1:
        roomNameObserver(obj);
        break;

      case 2:
        lastRequestObserver(obj);
        break;

      case 3:
        allowRequestObserver(obj);
        break;

      case 4:
        userBlockedObserver(obj);
        break;

      case 5:
        blockedUsersObserver(obj);
        break;

      case 6:
        viewerCountObserver(obj);
        break;

      case 7:
        boxRequestObserver(obj);
        break;

      case 8:
        boxPageObserver(obj);
        break;

      case 9:
        requesterCountObserver(obj);
        break;

      case 10:
        newRequesterObserver(obj);
        break;

      case 11:
        removeRequestObserver(obj);
        break;

      // Reached for every code outside 0 to 11.
      default:
        boxRequestToggleObserver(obj);
    }
  }

    /**
     * Shows the guest prompt dialog only to anonymous users, and only while the "box_prompt"
     * preference is not false. The message is the guest prompt text, a space, then the user's
     * guest label coloured by their theme code.
     */
    private void boxPinObserver(Object obj) {
    BoxFragment boxFragment = this.fragment;
    User user = (User) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(boxFragment, "this$0");
    FirebaseUser currentUser = boxFragment.currentUser;
    Boolean isGuest = currentUser == null ? null : currentUser.isAnonymous();
    // With no signed-in user, isGuest is null and this check throws, so the handler needs a
    // current user.
    Intrinsics.checkNotNull(isGuest);
    if (isGuest.booleanValue()) {
        Intrinsics.checkNotNullExpressionValue(user, "name");
      SharedPreferences sharedPreferences = boxFragment.requireActivity().getSharedPreferences("rb_shared_preference", 0);
      // The default is true, so the prompt keeps appearing until something stores false under this
      // key.
      if (sharedPreferences.getBoolean("box_prompt", true)) {
        View inflate = LayoutInflater.from(boxFragment.getContext()).inflate(R.layout.dialog_guest_prompt, null);
        TextView textView = (TextView) inflate.findViewById(R.id.message);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(boxFragment.getResources().getString(R.string.guest_prompt_message));
        String string = boxFragment.getResources().getString(R.string.guest_label, user.getGuest_name());
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st…t_label, user.guest_name)");
        SpannableString spannableString = new SpannableString(string);
        AppLogger.INSTANCE.log(Intrinsics.stringPlus("user theme: ", user.getTheme()));
        AppUtils appUtils = AppUtils.INSTANCE;
        FragmentActivity requireActivity = boxFragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        Integer theme = user.getTheme();
        // The user must have a theme code, or this throws before the span is built.
        Intrinsics.checkNotNull(theme);
        // The colour span covers the whole label, from 0 to its length. For example, a 9-character
        // label gets span 0..9.
        spannableString.setSpan(new ForegroundColorSpan(AppUtils.colorForCode(requireActivity, theme)), 0, string.length(), 0);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(spannableString);
        textView.setText(spannableStringBuilder);
        MaterialCheckBox materialCheckBox = (MaterialCheckBox) inflate.findViewById(R.id.prompt_checkbox);
        AlertDialog.Builder builder = new AlertDialog.Builder(boxFragment.requireActivity());
        builder.setView(inflate);
        // The checkbox and the preferences are both handed to the OK listener, so its click
        // handling can read the box and write the setting.
        builder.setPositiveButton((int) R.string.label_ok, new ConfirmClickListener(materialCheckBox, sharedPreferences));
        Dialog create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        create.show();
      }
    }
  }

  /**
   * Stores the received string as the host user's spotify token, then republishes hostUser.
   * Nothing happens until a host user has been loaded.
   */
  private void roomNameObserver(Object obj) {
    String str = (String) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    if (this.fragment.getBoxViewModel().hostUser.getValue() != null) {
      Object d = this.fragment.getBoxViewModel().hostUser.getValue();
      Intrinsics.checkNotNull(d);
      User user = (User) d;

      user.setSpotify_token(str);
      // setValue dispatches even for the same object, so hostUser observers see the changed token.
      // Like any setValue call, it must run on the main thread.
      this.fragment.getBoxViewModel().hostUser.setValue(user);
    }
  }

  /**
   * Ignores a null Box and a Box equal to the current one. Otherwise it adopts the new box,
   * publishes its URL to pin, shows it and rebuilds the request list for it.
   */
  private void lastRequestObserver(Object obj) {
    Box box = (Box) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    if (!Intrinsics.areEqual(this.fragment.box, box) && box != null) {
      // The box is stored first because every following step reads fragment.box back.
      this.fragment.box = box;
      MutableLiveData<String> pinData = this.fragment.getBoxViewModel().pin;
      Box box2 = this.fragment.box;
      pinData.setValue(box2 == null ? null : box2.getUrl());
      Box shownBox = this.fragment.box;
      Intrinsics.checkNotNull(shownBox);
      this.fragment.showBox(shownBox);
      Box listedBox = this.fragment.box;
      Intrinsics.checkNotNull(listedBox);
      this.fragment.setupRequestList(listedBox);
    }
  }

  /**
   * A value of false restarts the countdown from serverOffset. A value of true, and also null
   * (null is not equal to false), cancels the timer and restores a clickable add button with no
   * rating text.
   */
  private void allowRequestObserver(Object obj) {
    Boolean bool = (Boolean) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    AppLogger.INSTANCE.log("Allow requesting: " + bool + " for " + this.fragment.getBoxViewModel().serverOffset.getValue());
    if (Intrinsics.areEqual(bool, false)) {
      // The running timer is cancelled before it is replaced, so two countdowns never run at once.
      CountDownTimer countDownTimer = this.fragment.countDownTimer;
      if (countDownTimer != null) {
        countDownTimer.cancel();
      }
      Object d = this.fragment.getBoxViewModel().serverOffset.getValue();
      // serverOffset must hold a value whenever requesting is disallowed, or this throws.
      Intrinsics.checkNotNull(d);
      this.fragment.countDownTimer = new BoxCountdownTimer(this.fragment, (Long) d);
      CountDownTimer countDownTimer2 = this.fragment.countDownTimer;
      Intrinsics.checkNotNull(countDownTimer2);
      countDownTimer2.start();
      return;
    }
    CountDownTimer countDownTimer3 = this.fragment.countDownTimer;
    if (countDownTimer3 != null) {
      countDownTimer3.cancel();
    }
    ActivityMainBinding binding = this.fragment.binding;
    Intrinsics.checkNotNull(binding);
    binding.addButton.setImageResource(R.drawable.ic_add_white_24dp);
    ActivityMainBinding binding2 = this.fragment.binding;
    Intrinsics.checkNotNull(binding2);
    // 8 is View.GONE.
    binding2.ratingText.setVisibility(8);
    ActivityMainBinding binding3 = this.fragment.binding;
    Intrinsics.checkNotNull(binding3);
    binding3.addButton.setClickable(true);
  }

  /**
   * On true, shows a dialog the user cannot dismiss without pressing OK. A null value throws at
   * the check.
   */
  private void userBlockedObserver(Object obj) {
    Boolean bool = (Boolean) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    Intrinsics.checkNotNullExpressionValue(bool, "blocked");
    if (bool.booleanValue()) {
      FragmentActivity requireActivity = this.fragment.requireActivity();
      new AlertDialog.Builder(requireActivity).setTitle(this.fragment.getResources().getString(R.string.box_block_dialog_title)).setMessage(this.fragment.getResources().getString(R.string.box_block_dialog_msg)).setPositiveButton(this.fragment.getResources().getString(R.string.label_ok), new BoxNoticeClickListener(this.fragment, 1)).setCancelable(false).show();
    }
  }

  /**
   * Works in two passes. First it clears every blocked flag and notifies each changed row. Then it
   * marks each request whose user_id is in the received list. For example, ids ["u1"] with rows
   * [u1, u2(blocked), u1] clears row 1, then marks rows 0 and 2.
   */
  private void blockedUsersObserver(Object obj) {
    List list = (List) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    int i2 = 0;
    for (Object obj2 : this.fragment.requestList) {
      // The index is tracked by hand so notifyItemChanged receives the row's position.
      int i3 = i2 + 1;
      Request request = (Request) obj2;
      if (Intrinsics.areEqual(request.isUserBlocked(), true)) {
        request.setUserBlocked(false);
        RecyclerView.Adapter requestAdapter = this.fragment.requestAdapter;
        if (requestAdapter != null) {
          requestAdapter.notifyItemChanged(i2);
        }
      }
      i2 = i3;
    }
    Intrinsics.checkNotNullExpressionValue(list, "it");
    // An empty list leaves every flag cleared after the first pass.
    if (!list.isEmpty()) {
      for (String str : (List<String>) list) {
        int i4 = 0;
        for (Object obj3 : this.fragment.requestList) {
          int i5 = i4 + 1;
          Request request2 = (Request) obj3;
          if (Intrinsics.areEqual(request2.getUser_id(), str)) {
            request2.setUserBlocked(true);
            RecyclerView.Adapter requestAdapter2 = this.fragment.requestAdapter;
            if (requestAdapter2 != null) {
              requestAdapter2.notifyItemChanged(i4);
            }
          }
          i4 = i5;
        }
      }
    }
  }

  /**
   * Shows the formatted viewer count in errorText. A null count throws at the check.
   */
  private void viewerCountObserver(Object obj) {
    Integer num = (Integer) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    ActivityMainBinding binding = this.fragment.binding;
    Intrinsics.checkNotNull(binding);
    TextView textView = binding.errorText;
    AppUtils appUtils = AppUtils.INSTANCE;
    Intrinsics.checkNotNullExpressionValue(num, "count");
    textView.setText(AppUtils.formatCount(num.intValue()));
    AppLogger.INSTANCE.log(Intrinsics.stringPlus("Viewer listener count ", num));
  }

  /**
   * Replaces the whole list with a freshly loaded first page and resets the paging fields. It then
   * shows the header when the page is empty and the list otherwise.
   */
  private void boxRequestObserver(Object obj) {
    ArrayList arrayList = (ArrayList) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    ActivityMainBinding binding = this.fragment.binding;
    Intrinsics.checkNotNull(binding);
    binding.refreshLayout.setRefreshing(false);

    this.fragment.loading = true;
    this.fragment.previousTotal = 0;
    // The list is cleared before the new items are added, so it matches the full refresh sent to
    // the adapter.
    this.fragment.requestList.clear();
    this.fragment.requestList.addAll(arrayList);

    RecyclerView.Adapter adapter = this.fragment.requestAdapter;
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }

    // 0 is View.VISIBLE and 8 is View.GONE. The header and the refresh layout are always shown
    // opposite each other.
    if (arrayList.size() == 0) {
      ActivityMainBinding binding2 = this.fragment.binding;
      Intrinsics.checkNotNull(binding2);
      binding2.headerLayout.setVisibility(0);
      ActivityMainBinding binding3 = this.fragment.binding;
      Intrinsics.checkNotNull(binding3);
      binding3.refreshLayout.setVisibility(8);
    } else {
      ActivityMainBinding binding4 = this.fragment.binding;
      Intrinsics.checkNotNull(binding4);
      binding4.refreshLayout.setVisibility(0);
      ActivityMainBinding binding5 = this.fragment.binding;
      Intrinsics.checkNotNull(binding5);
      binding5.headerLayout.setVisibility(8);
    }
    ActivityMainBinding binding6 = this.fragment.binding;
    Intrinsics.checkNotNull(binding6);
    // The progress bar is hidden whether or not the page had items.
    binding6.progressBar.setVisibility(8);
  }

  /**
   * Appends a later page to the list. An empty page only stops the refresh indicator.
   */
  private void boxPageObserver(Object obj) {
    ArrayList arrayList = (ArrayList) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    ActivityMainBinding binding = this.fragment.binding;
    Intrinsics.checkNotNull(binding);
    binding.refreshLayout.setRefreshing(false);
    if (arrayList.size() != 0) {
      // The size is taken before addAll, so it is the insert position. For example, 20 rows plus a
      // page of 10 gives notifyItemRangeInserted(20, 10).
      int size = this.fragment.requestList.size();
      this.fragment.requestList.addAll(arrayList);
      RecyclerView.Adapter requestAdapter = this.fragment.requestAdapter;
      if (requestAdapter != null) {
        requestAdapter.notifyItemRangeInserted(size, arrayList.size());
      }
    }
  }

  /**
   * Shows the formatted requester count in messageText. A null count throws at the check.
   */
  private void requesterCountObserver(Object obj) {
    Integer num = (Integer) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    ActivityMainBinding binding = this.fragment.binding;
    Intrinsics.checkNotNull(binding);
    TextView textView = binding.messageText;
    AppUtils appUtils = AppUtils.INSTANCE;
    Intrinsics.checkNotNullExpressionValue(num, "count");
    textView.setText(AppUtils.formatCount(num.intValue()));
  }

  /**
   * Ignores null. Another user's id only reveals countText. The current user's own id shows
   * progress, scrolls to the top, expands the app bar, selects the new button and sets sort type
   * NEW.
   */
  private void newRequesterObserver(Object obj) {
    String str = (String) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    AppLogger.INSTANCE.log("new requester triggered");
    if (str != null) {
      FirebaseUser requester = this.fragment.currentUser;
      // With no current user the comparison is against null, so any non-null id takes the
      // countText branch.
      if (!Intrinsics.areEqual(str, requester == null ? null : requester.getUid())) {
        ActivityMainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.countText.setVisibility(0);
      } else {
        ActivityMainBinding binding2 = this.fragment.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.progressBar.setVisibility(0);
        ActivityMainBinding binding3 = this.fragment.binding;
        Intrinsics.checkNotNull(binding3);
        binding3.recyclerView.scrollToPosition(0);
        ActivityMainBinding binding4 = this.fragment.binding;
        Intrinsics.checkNotNull(binding4);
        binding4.appBarLayout.setExpanded(true, true);
        ActivityMainBinding binding5 = this.fragment.binding;
        Intrinsics.checkNotNull(binding5);
        binding5.toggleGroup.check(R.id.new_button);
        BoxViewModel boxViewModel = this.fragment.getBoxViewModel();
        boxViewModel.sortType.setValue(BoxViewModel.SortType.NEW);
      }
      // Resetting newRequestId to null lets the same id be published again later. A null value is
      // ignored by this handler.
      this.fragment.getBoxViewModel().newRequestId.setValue(null);
    }
  }

  /**
   * Removes the request whose request_id matches and shows the header if the list becomes empty,
   * then resets lastRequestId. A null id is only logged.
   */
  private void removeRequestObserver(Object obj) {
    String str = (String) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    if (str != null) {
      AppLogger.INSTANCE.log(Intrinsics.stringPlus("Remove request: ", str));
      ArrayList arrayList = new ArrayList();
      // Every match is collected, but only the first is removed below.
      for (Object obj2 : this.fragment.requestList) {
        if (Intrinsics.areEqual(((Request) obj2).getRequest_id(), str)) {
          arrayList.add(obj2);
        }
      }
      if (!arrayList.isEmpty()) {
        // indexOf uses equals, so it returns the first list element equal to that match.
        int indexOf = this.fragment.requestList.indexOf(arrayList.get(0));
        if (indexOf > -1) {
          this.fragment.requestList.remove(indexOf);
          RecyclerView.Adapter adapter = this.fragment.requestAdapter;
          if (adapter != null) {
            adapter.notifyItemRangeRemoved(indexOf, 1);
          }
        }
      }
      // The empty check runs even when nothing was removed.
      if (this.fragment.requestList.size() == 0) {
        ActivityMainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.headerLayout.setVisibility(0);
        ActivityMainBinding binding2 = this.fragment.binding;
        Intrinsics.checkNotNull(binding2);
        binding2.refreshLayout.setVisibility(8);
      }
      this.fragment.getBoxViewModel().lastRequestId.setValue(null);
    } else {
      AppLogger.INSTANCE.log(Intrinsics.stringPlus("requestId: ", str));
    }
  }

  /**
   * Sort type NEW loads new requests and HOT loads hot ones. Any other value, null included, does
   * nothing. Both loads need a current user with a uid, or the check throws.
   */
  private void boxRequestToggleObserver(Object obj) {
    BoxViewModel.SortType sortType = (BoxViewModel.SortType) obj;
    int i = BoxFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(this.fragment, "this$0");
    AppLogger.INSTANCE.log(Intrinsics.stringPlus("Box request toggle: ", sortType));
    // The sort type is mapped to 1 for NEW, 2 for HOT and -1 otherwise. The branches below test
    // these codes.
    int i2 = sortType == BoxViewModel.SortType.NEW ? 1 : sortType == BoxViewModel.SortType.HOT ? 2 : -1;
    if (i2 != 1) {
      if (i2 == 2) {
        BoxViewModel boxViewModel = this.fragment.getBoxViewModel();
        FragmentActivity requireActivity = this.fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        FirebaseUser currentUser = this.fragment.currentUser;
        String userId = currentUser == null ? null : currentUser.getUid();
        Intrinsics.checkNotNull(userId);
        boxViewModel.loadHotRequests(requireActivity, userId);
      }
    } else {
      BoxViewModel boxViewModel2 = this.fragment.getBoxViewModel();
      FragmentActivity requireActivity2 = this.fragment.requireActivity();
      Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
      FirebaseUser currentUser2 = this.fragment.currentUser;
      String userId2 = currentUser2 == null ? null : currentUser2.getUid();
      Intrinsics.checkNotNull(userId2);
      boxViewModel2.loadNewRequests(requireActivity2, userId2);
    }
  }
}
