/*
 * Holds the views of the open-box card as public final fields. The constructor stores each
 * argument unchanged, with no lookup or check, so the caller decides which view fills each field,
 * including the two CardView slots root and boxCard.
 */
package itembindings;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of layout profile_box_item (the open-box card on a profile), built by UserProfileFragment. */
public final class ProfileBoxItemBinding {

    public final CardView root;
    public final ConstraintLayout gifLayout;
    public final TextView boxClose;
    public final TextView boxName;
    public final ImageView boxGif;
    public final CardView boxCard;

    public ProfileBoxItemBinding(CardView root, ConstraintLayout gifLayout, TextView boxClose,
            TextView boxName, ImageView boxGif, CardView boxCard) {
        this.root = root;
        this.gifLayout = gifLayout;
        this.boxClose = boxClose;
        this.boxName = boxName;
        this.boxGif = boxGif;
        this.boxCard = boxCard;
    }
}
