/*
 * Boolean completion callback that ignores the result and does nothing.
 */
package app.profile.listeners

object NoOpBooleanHandlerAlt : (Boolean) -> Unit {
    override fun invoke(isSuccessful: Boolean) {
    }
}
