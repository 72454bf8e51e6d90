/*
 * Fills dynamic-link social preview metadata for one Box: its name as title, a fixed description,
 * and an image chosen from the box's gif_id.
 */
package com.callefen.android.box

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder as SocialMetaTagParametersBuilder
import com.callefen.android.models.Box

class SocialMetaTagParams(val box: Box) : (SocialMetaTagParametersBuilder) -> Unit {
    override fun invoke(it: SocialMetaTagParametersBuilder) {
        // box.name must be non-null; !! throws NullPointerException otherwise.
        it.setTitle(box.name!!)
        it.setDescription("Request and vote on what songs you'd like played with TuneQueue app")
        // A null or empty gif_id falls back to the fixed default image; otherwise gif_id is
        // inserted as a path segment of the GIF media URL.
        it.imageUrl =
                if (box.gif_id.isNullOrEmpty())
                    Uri.parse("https://links.example/social.png")
                else
                    Uri.parse("https://media.giphy.com/media/${box.gif_id}/giphy.gif")
    }
}
