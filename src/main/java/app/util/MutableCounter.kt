package app.util

/** A count shared by the listeners of one load. */
class MutableCounter {
    @JvmField
    var count = 0
    /** The part of count that stands for entries that could not be loaded. */
    @JvmField
    var skipped = 0
}
