package app.box.listeners;

import com.callefen.android.profile.EditProfileFragment;

import sa.d_2;
import sa.i_2;

/**
 * Kind 0 reports URL creation. Any other kind reports whether the old avatar was deleted.
 */
public final class ResultLogListener implements d_2 {
    public static final ResultLogListener urlCreated = new ResultLogListener(0);
    public static final ResultLogListener avatarDeleted = new ResultLogListener(1);
    public final int kind;

    public ResultLogListener(int type) {
        this.kind = type;
    }

    @Override
    public void a(i_2 task) {
        switch (this.kind) {
            case 0:
                if (task.r()) {
                    jh.a_2.a.a("URL created");
                } else {
                    jh.a_2.a.a("Failed to create URL");
                }
                // Without this return, kind 0 would fall through and also write the avatar
                // message.
                return;
            default:
                int i = EditProfileFragment.INITIAL_STATE;
                jh.a_2.a.a(m6.a_2.t("Old avatar deleted successfully? ", Boolean.valueOf(task.r())));
        }
    }
}
