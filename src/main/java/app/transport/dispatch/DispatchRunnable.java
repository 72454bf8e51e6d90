package app.transport.dispatch;

import android.media.MediaCodec;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import bindings.AuthBinding;
import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.CreateUsernameFragment;
import com.callefen.android.profile.EditProfileFragment;
/* Left out of the build (see README):
import controller.Controller;
import render.Renderer;
import scheduler.Scheduler;
import session.Session;
*/
import ui.binding.EditProfileBinding;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * Wraps one target and, on run(), makes one fixed call on it; the constructor used decides which
 * call.
 */
public final class DispatchRunnable implements java.lang.Runnable {


    /**
     * Set only by the constructors. Values 3, 8 and 9 are used; run() ignores any other value.
     */
    public final int kind;
    public final Object target;

/* Left out of the build (see README):
    public DispatchRunnable(Dispatcher target) {
        this.kind = 0;
        this.target = target;
    }

    public DispatchRunnable(Controller target) {
        this.kind = 1;
        this.target = target;
    }

    public DispatchRunnable(Session target) {
        this.kind = 7;
        this.target = target;
    }

    public DispatchRunnable(Renderer target) {
        this.kind = 2;
        this.target = target;
    }

*/
    public DispatchRunnable(MediaCodec target) {
        this.kind = 3;
        this.target = target;
    }

/* Left out of the build (see README):
    public DispatchRunnable(DefaultTimeBar target) {
        this.kind = 4;
        this.target = target;
    }

    public DispatchRunnable(Scheduler target) {
        this.kind = 6;
        this.target = target;
    }

*/
    public DispatchRunnable(CreateUsernameFragment target) {
        this.kind = 8;
        this.target = target;
    }
    public DispatchRunnable(EditProfileFragment target) {
        this.kind = 9;
        this.target = target;
    }

/* Left out of the build (see README):
    public DispatchRunnable(ah.e_2 target) {
        this.kind = 10;
        this.target = target;
    }

*/
    @Override
    public void run() {
        switch (this.kind) {
/* Left out of the build (see README):
            case 0:
                Dispatcher dispatcher = (Dispatcher)this.target;
                dispatcher.queue.a(new e7.c_2(dispatcher));
                return;
            case 1:
                ((Controller)this.target).enqueueTask();
                return;
            case 2:
                ((Renderer)this.target).enqueueTask(null);
                return;
*/
            case 3:
                ((MediaCodec)this.target).start();
                return;
/* Left out of the build (see README):
            case 4:
                ((DefaultTimeBar)this.target).e(false);
                return;
            case 6:
                ((Scheduler)this.target).enqueueTask(false);
                return;
            case 7:
                Session session = (Session) this.target;
                // complete() runs even if perform() throws, and the exception still propagates
                // after it.
                try {
                    session.perform();
                } finally {
                    session.complete();
                }
                return;
*/
            case 8:
                CreateUsernameFragment fragment = (CreateUsernameFragment)this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                Timber.d("Checking username");

                AuthBinding binding = (AuthBinding)fragment.binding;
                Intrinsics.checkNotNull(binding);
                String name = ((EditText)binding.usernameInput).getText().toString();
                boolean flag = false;
                Timber.d("Validate username called");

                // Because the length check below runs first, accepted names are 6 to 15
                // characters, though the pattern alone allows 3.
                String regex = "^[A-Za-z0-9_-]{3,15}$";

                // Validate username with regex
                Pattern pattern = Pattern.compile(regex);
                Intrinsics.checkNotNullExpressionValue(pattern, "Pattern.compile(pattern)");
                Intrinsics.checkNotNullParameter(name, "input");
                Matcher matcher = pattern.matcher(name);
                boolean isValid = matcher.matches();
                int len = name.length();
                java.lang.CharSequence cs = name;
                boolean isEmpty = cs == null || cs.length() == 0;
                // Length is checked before characters, so "ab$" gets the length message and
                // "abc$def" (7 chars) the invalid-character message. Visibility 8 is View.GONE.
                if ((isEmpty) || len < 6 || len > 15) {
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((Button)binding.button).setVisibility(8);
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((ProgressBar)binding.progress).setVisibility(8);
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText)binding.usernameInput).setError(fragment.getResources().getString(R.string.create_username_charlimit));
                } else if(!isValid) {
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((Button)binding.button).setVisibility(8);
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((ProgressBar)binding.progress).setVisibility(8);
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText)binding.usernameInput).setError(fragment.getResources().getString(R.string.create_username_invalidchar));
                } else {
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText)binding.usernameInput).setError(null);
                    binding = (AuthBinding)fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((ProgressBar)binding.progress).setVisibility(8);
                    flag = true;
                }

                // Only the fully valid branch sets flag, e.g. "user_01".
                if (flag) {
                    fragment.getViewModel().checkUsernameAvailability(name);
                }
                return;
            case 9:
                EditProfileFragment editProfileFragment = (EditProfileFragment)this.target;
                Intrinsics.checkNotNullParameter(editProfileFragment, "this$0");
                Timber.d("Checking username");
                EditProfileBinding profileBinding = editProfileFragment.binding;
                Intrinsics.checkNotNull(profileBinding);
                EditText usernameInput = profileBinding.usernameInput;
                Editable editable = null;
                String newUsername = (usernameInput != null ? usernameInput.getText() : editable).toString();

                boolean isUsernameValid = editProfileFragment.validateUsername(
                        newUsername
                );

                // Submission happens only when validateUsername accepts the text.
                if (isUsernameValid) {
                    editProfileFragment.getAuthViewModel().checkUsernameAvailability(newUsername);
                }
                return;
/* Left out of the build (see README):
            case 10:
            // Kind 10 and any unknown kind end up here and cast the target to ah.e_2.
            default:
                ah.e_2 pool = (ah.e_2) this.target;
                Objects.requireNonNull(pool);
                // Repeats until a pass finds no connections at all; after an eviction it rescans
                // at once.
                while (true) {
                    long now = System.nanoTime();
                    long waitNanos;
                    // Evicts the longest idle connection, or works out how long to wait before the next check
                    cleanup: {
                        ah.d_2 longestIdle;
                        synchronized (pool) {
                            long longestIdleNanos = Long.MIN_VALUE;
                            longestIdle = null;
                            int idleCount = 0;
                            int inUseCount = 0;
                            for (ah.d_2 connection : pool.d) {
                                // Connections for which pool.b(connection, now) is positive count
                                // as in use and are never evicted.
                                if (pool.b(connection, now) > 0) {
                                    inUseCount++;
                                    continue;
                                }
                                idleCount++;
                                // Idle time is measured from connection.q.
                                long idleNanos = now - connection.q;
                                if (idleNanos > longestIdleNanos) {
                                    longestIdle = connection;
                                    longestIdleNanos = idleNanos;
                                }
                            }
                            // pool.b is the upper bound on a wait.
                            waitNanos = pool.b;
                            // Nothing is evicted while the longest idle time is under pool.b and
                            // there are at most pool.a idle connections.
                            if (longestIdleNanos < waitNanos && idleCount <= pool.a) {
                                if (idleCount > 0) {
                                    // Waits until the oldest idle connection reaches pool.b, e.g.
                                    // 300 s minus 120 s idle gives 180 s.
                                    waitNanos -= longestIdleNanos;
                                    break cleanup;
                                }
                                if (inUseCount > 0) {
                                    break cleanup;
                                }
                                // An empty pool clears pool.f and ends the loop via -1.
                                pool.f = false;
                                waitNanos = -1L;
                                break cleanup;
                            }
                            pool.d.remove(longestIdle);
                        }
                        // Runs after the lock is released, so the pool is not locked during this
                        // call.
                        yg.d_2.d(longestIdle.e);
                        waitNanos = 0L;
                    }
                    if ((waitNanos == -1)) return;
                    if (waitNanos > 0) {
                        // wait() takes nanoseconds only in 0..999999, so the wait is split, e.g.
                        // 1,500,000 ns gives 1 ms plus 500,000 ns.
                        long waitMillis = waitNanos / 1000_000L;
                        waitNanos -= (waitMillis * 1000_000L);
                        // wait() needs the pool's monitor held. A notify or interrupt only ends
                        // the wait early, and the loop then rescans.
                        synchronized (pool) {
                            try {
                                pool.wait(waitMillis, (int) waitNanos);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
*/
        }
    }
}
