// Local stand-in for the Firebase Analytics Kotlin extension (its -ktx module is not served):
// Firebase.analytics is the real FirebaseAnalytics of the default app's context.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
