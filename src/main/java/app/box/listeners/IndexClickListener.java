/*
 * Forwards a click on a list row to an adapter's listener together with the row position stored at
 * construction. Kinds 0 and 1 call upvote or downvote on a RequestAdapter listener, and kind 2,
 * fixed by the ThemeColorAdapter constructor, reports the chosen colour index.
 */
package app.box.listeners;

import android.view.View;

import app.profile.listeners.ThemeColorAdapter;

public final class IndexClickListener implements View.OnClickListener {
  public final Object owner;
  public final int position;
  public final int kind;

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    if (kind == 0) {
      RequestAdapter requestAdapter = (RequestAdapter) this.owner;
      int i = this.position;
      requestAdapter.listener.upvote(i);
    } else if (kind == 1) {
      RequestAdapter requestAdapter2 = (RequestAdapter) this.owner;
      int i2 = this.position;
      requestAdapter2.listener.downvote(i2);
    } else {
      ThemeColorAdapter themeColorAdapter = (ThemeColorAdapter) this.owner;
      int i3 = this.position;
      themeColorAdapter.listener.onColorSelected(i3);
    }
  }

  public IndexClickListener(RequestAdapter requestAdapter, int i, int i2) {
    this.kind = i2;
    this.owner = requestAdapter;
    this.position = i;
  }

  public IndexClickListener(ThemeColorAdapter themeColorAdapter, int i) {
    this.kind = 2;
    this.owner = themeColorAdapter;
    this.position = i;
  }
}
