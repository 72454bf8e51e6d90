package app.box.listeners;

import com.callefen.android.box.BoxViewModel;

/**
 * Task completion handler for box writes. Kinds 0 and 1 report the box-name result, and any other
 * kind reports a general action result.
 */
public final class BoxUpdateListener implements sa.d_2 {
    public final int kind;
    public final BoxViewModel viewModel;

    public BoxUpdateListener(BoxViewModel boxViewModel, int i) {
        this.kind = i;
        this.viewModel = boxViewModel;
    }

    @Override
    public final void a(sa.i_2 task) {
        String message = null;
        switch (this.kind) {
            case 0: {
                if (task.r()) {
                    jh.a_2.a.a("Box name updated successfully");
                    viewModel.boxNameUpdated.l(Boolean.TRUE);
                } else {
                    jh.a_2.a_3 logger = jh.a_2.a;
                    Exception e = task.m();
                    // message is always null here, so a failure that carries no exception logs
                    // "null".
                    logger.a("Box update error: " + (e != null ? e.getMessage() : message));
                    viewModel.boxNameUpdated.l(Boolean.FALSE);
                }
                return;
            }
            case 1: {
                if (task.r()) {
                    jh.a_2.a.a("Box name updated successfully");
                    viewModel.boxNameUpdated.l(Boolean.TRUE);
                } else {
                    jh.a_2.a_3 logger = jh.a_2.a;
                    Exception e = task.m();
                    logger.a("Box update error: " + (e != null ? e.getMessage() : message));
                    viewModel.boxNameUpdated.l(Boolean.FALSE);
                }
                return;
            }
            case 2:
                // Passes task.r() through unchanged, so a failed task posts false.
                viewModel.actionSucceeded.l(task.r());
                return;
            default:
                viewModel.actionSucceeded.l(task.r());
                return;
        }
    }
}
