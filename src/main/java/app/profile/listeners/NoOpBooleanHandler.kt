/*
 * Boolean completion callback that ignores the result and does nothing.
 */
package app.profile.listeners

object NoOpBooleanHandler : (Boolean) -> Unit {
    override fun invoke(isSuccessful: Boolean) {
    }
}
