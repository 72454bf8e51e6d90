package app.util

/** A count shared by the listeners of one load. */
class MutableCounter {
    @JvmField
    var count = 0
}
