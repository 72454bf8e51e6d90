/*
 * An Observer that does nothing with any value; the single shared INSTANCE serves every
 * registration.
 */
package app.box.listeners;

import androidx.lifecycle.Observer;

import com.callefen.android.box.BoxFragment;

public final class NoOpBoxObserver implements Observer {

  public static final NoOpBoxObserver INSTANCE = new NoOpBoxObserver();

  @Override
  public final void onChanged(Object obj) {
    int i = BoxFragment.DEFAULT_VALUE;
  }
}
