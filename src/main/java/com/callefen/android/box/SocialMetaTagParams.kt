package com.callefen.android.box

import android.net.Uri
import links.SocialMetaTagParametersBuilder
import com.callefen.android.models.Box

class SocialMetaTagParams(val box: Box) : (SocialMetaTagParametersBuilder) -> Unit {
    override fun invoke(it: SocialMetaTagParametersBuilder) {
        it.params.putString("st", box.name!!)
        it.params.putString("sd", "Request and vote on what songs you'd like played with TuneQueue app")
        it.imageUrl =
                if (box.gif_id.isNullOrEmpty())
                    Uri.parse("https://links.example/social.png")
                else
                    Uri.parse("https://media.giphy.com/media/${box.gif_id}/giphy.gif")
    }
}
