// Local stand-in for the Giphy SDK 2.x picker: a dialog listing the local GIF catalogue; a pick
// goes to the selection listener and closes the dialog.
package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import com.giphy.sdk.core.GPHCore;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import java.util.List;

public class GiphyDialogFragment extends DialogFragment {

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        void didSearchTerm(String term);
    }

    private GifSelectionListener gifSelectionListener;
    private GPHContentType contentType = GPHContentType.gif;

    public GifSelectionListener getGifSelectionListener() {
        return gifSelectionListener;
    }

    public void setGifSelectionListener(GifSelectionListener listener) {
        gifSelectionListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        GPHSettings settings = args == null ? null : args.getParcelable("gph_giphy_settings");
        if (settings != null && settings.getMediaTypeConfig().length > 0) {
            contentType = settings.getMediaTypeConfig()[0];
        }
        List<Media> gifs = GPHCore.catalogue();
        String[] titles = new String[gifs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = gifs.get(i).getTitle();
        }
        // Unlike Giphy's picker, this shows a plain list of catalogue titles with no search, and a
        // pick hands the listener a null search term.
        return new AlertDialog.Builder(requireContext())
                .setItems(titles, (dialog, which) -> {
                    if (gifSelectionListener != null) {
                        gifSelectionListener.onGifSelected(gifs.get(which), null, contentType);
                    }
                    dismiss();
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed(contentType);
        }
    }
}
