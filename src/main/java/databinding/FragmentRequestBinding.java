package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.callefen.android.box.DelayAutoCompleteTV;
import com.google.android.material.switchmaterial.SwitchMaterial;

/** View binding of layout fragment_request (the song request dialog), built by RequestDialogFragment. */
public final class FragmentRequestBinding {

    public final LinearLayout root;
    public final SwitchMaterial anonymousSwitch;
    public final Button dismissButton;
    public final Button requestButton;
    public final ProgressBar songLoadingIndicator;
    public final DelayAutoCompleteTV spotifySearch;

    /** The search field and the anonymous switch under the names the dialog's listeners read. */
    public final DelayAutoCompleteTV songInput;
    public final SwitchMaterial optionSwitch;

    public FragmentRequestBinding(LinearLayout root, SwitchMaterial anonymousSwitch,
            Button dismissButton, Button requestButton, ProgressBar songLoadingIndicator,
            DelayAutoCompleteTV spotifySearch) {
        this.root = root;
        this.anonymousSwitch = anonymousSwitch;
        this.dismissButton = dismissButton;
        this.requestButton = requestButton;
        this.songLoadingIndicator = songLoadingIndicator;
        this.spotifySearch = spotifySearch;
        this.songInput = spotifySearch;
        this.optionSwitch = anonymousSwitch;
    }
}
