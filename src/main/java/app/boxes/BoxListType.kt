package app.boxes

import com.callefen.android.models.Box

// For JSON Parsing
class BoxListType : com.google.gson.reflect.TypeToken<ArrayList<Box>>()
