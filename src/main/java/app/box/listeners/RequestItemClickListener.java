/*
 * Handles three click actions on a request list row, chosen by kind: 0 and 1 disable the tapped
 * layout and report the request to the adapter's listener with true or false, and 2 attaches a
 * RetryTask to a popup menu and shows it. The holder field is a view holder for kinds 0 and 1 and
 * a PopupMenu for kind 2, matching the two constructors.
 */
package app.box.listeners;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.transport.dispatch.RetryTask;

import com.callefen.android.models.Request;

import kotlin.jvm.internal.Intrinsics;

public final class RequestItemClickListener implements View.OnClickListener {
  public final RequestAdapter adapter;
  public final Object holder;
  public final int kind;
  public final int position;
  public final Request request;

  @Override
  public final void onClick(View view) {

    int i = this.kind;
    if (i == 0) {
      RequestAdapter.RequestViewHolder requestViewHolder = (RequestAdapter.RequestViewHolder) this.holder;
      RequestAdapter requestAdapter = this.adapter;
      int i2 = this.position;
      Request request2 = this.request;
      // The layout is disabled before the callback, so further taps on it are ignored until
      // something enables it again.
      requestViewHolder.markAsPlayedLayout.setEnabled(false);
      RequestAdapter.RequestActionListener requestActionListener = requestAdapter.listener;
      String request_id = request2.getRequest_id();
      // request_id must be non-null, or checkNotNull throws before the listener is told anything.
      Intrinsics.checkNotNull(request_id);
      requestActionListener.onPlayedClicked(i2, request_id, true);

    } else if (i == 1) {
      RequestAdapter.RequestViewHolder requestViewHolder2 = (RequestAdapter.RequestViewHolder) this.holder;
      RequestAdapter requestAdapter2 = this.adapter;
      int i3 = this.position;
      Request request3 = this.request;
      requestViewHolder2.songPlayedLayout.setEnabled(false);
      RequestAdapter.RequestActionListener requestActionListener2 = requestAdapter2.listener;
      String request_id2 = request3.getRequest_id();
      Intrinsics.checkNotNull(request_id2);
      // Same call as kind 0 but on songPlayedLayout and with false where kind 0 passes true.
      requestActionListener2.onPlayedClicked(i3, request_id2, false);

    } else {
      PopupMenu popup = (PopupMenu) this.holder;
      RequestAdapter requestAdapter3 = this.adapter;
      Request request4 = this.request;
      int i4 = this.position;
      // The menu item listener is set at each click, handing the adapter, request and position to
      // RetryTask before the menu is shown.
      popup.setOnMenuItemClickListener(new RetryTask(requestAdapter3, request4, i4));
      popup.show();
    }
  }

  /**
   * kind is the last argument here; 2 would send onClick to the popup branch and make the holder
   * cast to PopupMenu fail.
   */
  public RequestItemClickListener(RequestAdapter.RequestViewHolder requestViewHolder, RequestAdapter requestAdapter, int i, Request request2, int i2) {
    this.kind = i2;
    this.holder = requestViewHolder;
    this.adapter = requestAdapter;
    this.position = i;
    this.request = request2;
  }

  public RequestItemClickListener(PopupMenu popup, RequestAdapter requestAdapter, Request request2, int i) {
    this.kind = 2;
    this.holder = popup;
    this.adapter = requestAdapter;
    this.request = request2;
    this.position = i;
  }
}
