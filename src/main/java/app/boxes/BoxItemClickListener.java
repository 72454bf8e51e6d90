/*
 * Routes a click on a box row to the owning adapter's action listener, picking the callback by the
 * kind code fixed at construction. Kind 0 reports the box with its current whitelisted flag, and
 * every other kind, including values above 2, hands the box's host to the host-selection callback.
 * The adapter's actionListener is read at click time rather than captured, so a listener set or
 * cleared after binding still applies, and a null listener makes the click do nothing.
 */
package app.boxes;

import android.view.View;

import com.callefen.android.models.Box;

import m6.a_2;

public final class BoxItemClickListener implements View.OnClickListener {
    /**
     * Only 0 has its own behaviour; 1, 2 and any other value, negative ones included, all end in
     * onHostSelected.
     */
    public final int kind;
    public final app.boxes.BoxAdapter owner;
    public final com.callefen.android.models.Box item;

    public BoxItemClickListener(app.boxes.BoxAdapter owner, com.callefen.android.models.Box item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    app.boxes.BoxAdapter this$0 = this.owner;
                    Box item = this.item;
                    a_2.k(this$0, "this$0");
                    a_2.k(item, "$item");
                    // Fetched on every click, so a listener attached after this object was built
                    // is still reached.
                    BoxAdapter.BoxActionListener listener = this$0.actionListener;
                    if (listener != null) {
                        // Sends the flag as the box holds it now; flipping it is left to the
                        // listener.
                        listener.onWhitelistChanged(item, item.getWhitelisted());
                    }
                    return;
                }
            case 1:
                {
                    app.boxes.BoxAdapter this$0 = this.owner;
                    Box item = this.item;
                    a_2.k(this$0, "this$0");
                    a_2.k(item, "$item");
                    BoxAdapter.BoxActionListener listener = this$0.actionListener;
                    if (listener != null) {
                        // The host is checked before the call, so the callback is reached only
                        // with a value that passed that check.
                        String host = item.getHost();
                        a_2.i(host);
                        listener.onHostSelected(host);
                    }
                    return;
                }
            case 2:
                {
                    app.boxes.BoxAdapter this$0 = this.owner;
                    Box item = this.item;
                    a_2.k(this$0, "this$0");
                    a_2.k(item, "$item");
                    BoxAdapter.BoxActionListener listener = this$0.actionListener;
                    if (listener != null) {
                        String host = item.getHost();
                        a_2.i(host);
                        listener.onHostSelected(host);
                    }
                    return;
                }
            // Same path as cases 1 and 2, so an unexpected kind still selects the host instead of
            // being ignored.
            default:
                {
                    app.boxes.BoxAdapter this$0 = this.owner;
                    Box item = this.item;
                    a_2.k(this$0, "this$0");
                    a_2.k(item, "$item");
                    BoxAdapter.BoxActionListener listener = this$0.actionListener;
                    if (listener != null) {
                        String host = item.getHost();
                        a_2.i(host);
                        listener.onHostSelected(host);
                    }
                    return;
                }
        }
    }
}
