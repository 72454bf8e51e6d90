/*
 * Handles the PIN screen's clicks, with the type code choosing the action. Type 0 joins the four
 * digit fields and compares them with the current box's pin. On a match it writes the current user
 * into that box's whitelist, and on a mismatch it shows a "Wrong pin" toast. Type 1 and every
 * other type both navigate up. All handlers act on the shared PinFragment's binding, currentBox
 * and auth.
 */
package app.box.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.backend.AppUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.callefen.android.box.PinFragment;
import com.callefen.android.models.Box;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.AuthBinding;

public final class PinFragmentClickListener implements View.OnClickListener {

  public final PinFragment fragment;
  public final int type;

  public PinFragmentClickListener(PinFragment pinFragment, int i) {
    this.type = i;
    this.fragment = pinFragment;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (type) {

      case 0:
        verifyButtonClickListener(view);
        break;

      case 1:

        forwardButtonClickListener(view);
        break;

      default:
        backButtonClickListener(view);
    }
  }

    /**
     * A currentBox that was never set throws UninitializedPropertyAccessException instead of
     * comparing.
     */
    private void verifyButtonClickListener(View view) {
    PinFragment pinFragment = this.fragment;
    int i = PinFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(pinFragment, "this$0");
    AuthBinding binding = pinFragment.binding;
    Intrinsics.checkNotNull(binding);
    String digit1 = String.valueOf(((EditText) binding.digit1Input).getText());
    AuthBinding binding2 = pinFragment.binding;
    Intrinsics.checkNotNull(binding2);
    String digit2 = String.valueOf(((EditText) binding2.digit2Input).getText());
    AuthBinding binding3 = pinFragment.binding;
    Intrinsics.checkNotNull(binding3);
    String digit3 = String.valueOf(((EditText) binding3.digit3Input).getText());
    AuthBinding binding4 = pinFragment.binding;
    Intrinsics.checkNotNull(binding4);
    // The digits are joined in field order, so 1, 2, 3, 4 gives "1234". An empty field adds
    // nothing, so three filled fields give a 3-character string.
    String pin = digit1 + digit2 + digit3 + ((EditText) binding4.digit4Input).getText();
    Box currentBox = pinFragment.currentBox;
    String userId = null;
    if (currentBox != null) {
      // The entered string is never null, so a box whose pin is null never matches.
      if (Intrinsics.areEqual(pin, currentBox.getPin())) {
        AppUtils appUtils = AppUtils.INSTANCE;
        DatabaseReference boxDatabase = AppUtils.boxWhitelistRef;
        Box currentBox2 = pinFragment.currentBox;
        if (currentBox2 != null) {
          String id = currentBox2.getId();
          Intrinsics.checkNotNull(id);
          DatabaseReference boxRef = boxDatabase.child(id);
          FirebaseUser auth = pinFragment.auth;
          if (auth != null) {
            userId = auth.getUid();
          }
          Intrinsics.checkNotNull(userId);
          // Writes true at boxWhitelistRef/<boxId>/<uid>. TaskCompleteListener receives the
          // outcome after the write finishes. A missing auth user or uid throws before the write.
          boxRef.child(userId).setValue(Boolean.TRUE).addOnCompleteListener(new TaskCompleteListener(pinFragment));
          return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentBox");
        throw null;
      }
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(pinFragment.requireActivity(), "Wrong pin", 0).show();
      return;
    }

    Intrinsics.throwUninitializedPropertyAccessException("currentBox");
    throw null;
  }

  private void backButtonClickListener(View view) {
    PinFragment pinFragment = this.fragment;
    int i = PinFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(pinFragment, "this$0");
    NavController nav = NavHostFragment.findNavController(pinFragment);
    Intrinsics.checkExpressionValueIsNotNull(nav, "NavHostFragment.findNavController(this)");
    nav.navigateUp();
  }

  /**
   * Behaves the same as the back button, moving up one destination in the navigation graph.
   */
  private void forwardButtonClickListener(View view) {
    PinFragment pinFragment = this.fragment;
    int i = PinFragment.DEFAULT_VALUE;
    Intrinsics.checkNotNullParameter(pinFragment, "this$0");
    NavController nav = NavHostFragment.findNavController(pinFragment);
    Intrinsics.checkExpressionValueIsNotNull(nav, "NavHostFragment.findNavController(this)");
    nav.navigateUp();
  }

}
