/*
 * Holds the views of the create-username screen as the caller passes them in, and gives several of
 * them extra names for the observer and runnable that update the screen. Each alias is set from a
 * constructor argument, so it refers to the same view as its original, and a change made through
 * one name shows through the other.
 */
package bindings;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of layout fragment_create_username, built by CreateUsernameFragment. */
public final class AuthBinding {

    public final ConstraintLayout root;
    public final ConstraintLayout mainLayout;
    public final Button nextBtn;
    public final ProgressBar progressBar;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final ImageView tickIcon;
    public final ProgressBar uiProgressBar;
    public final EditText usernameInput;

    /** The same views under the names CreateUsernameObserver and DispatchRunnable read. */
    public final Button continueButton;
    public final Button button;
    public final ProgressBar checkingProgress;
    public final ProgressBar progress;
    public final ImageView availableIcon;
    public final ConstraintLayout contentLayout;
    public final ProgressBar loadingProgress;

    public AuthBinding(ConstraintLayout root, ConstraintLayout mainLayout, Button nextBtn,
            ProgressBar progressBar, TextView textView1, TextView textView2, TextView textView3,
            TextView textView4, ImageView tickIcon, ProgressBar uiProgressBar, EditText usernameInput) {
        this.root = root;
        this.mainLayout = mainLayout;
        this.nextBtn = nextBtn;
        this.progressBar = progressBar;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.tickIcon = tickIcon;
        this.uiProgressBar = uiProgressBar;
        this.usernameInput = usernameInput;
        // continueButton and button both alias nextBtn, so enabling, disabling or hiding the next
        // step through any of these three names affects the same button.
        this.continueButton = nextBtn;
        this.button = nextBtn;
        // checkingProgress and progress alias progressBar, while loadingProgress aliases
        // uiProgressBar. These are two different bars, so toggling checkingProgress leaves
        // loadingProgress as it was.
        this.checkingProgress = progressBar;
        this.progress = progressBar;
        // availableIcon is tickIcon and contentLayout is mainLayout. The four text views and
        // usernameInput have no alias.
        this.availableIcon = tickIcon;
        this.contentLayout = mainLayout;
        this.loadingProgress = uiProgressBar;
    }
}
