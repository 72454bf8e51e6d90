package app.boxes

import com.callefen.android.models.Box

// For JSON Parsing
class BoxListType : ze.a_2<ArrayList<Box>>()
