/*
 * A single shared function object that takes a Boolean and does nothing with it.
 */
package app.box.listeners

public object BooleanToUnitFunction : Function1<Boolean, Unit> {
  override fun invoke(p1: Boolean) {}
}
