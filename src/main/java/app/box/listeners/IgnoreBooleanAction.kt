package app.box.listeners

/**
 * A lambda that does nothing and ignores any boolean that is passed in.
 */
object IgnoreBooleanAction : (Boolean) -> Unit {
    /**
     * Lets callers pass a callback when the result does not matter.
     */
    override fun invoke(p1: Boolean) {
        return
    }

}
