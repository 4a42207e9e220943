/*
 * Watchdog Runnable that, when run, cancels a Future that is still running, allowing interruption,
 * logs a warning and then runs the optional follow-up. A Future already done or cancelled is left
 * alone and the follow-up is skipped.
 */
package billing;

import com.google.android.gms.internal.play_billing.b0_2;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
	public final Future task;
	public final Runnable onTimeout;

	public TimeoutTask(Future future, Runnable runnable) {
		task = future;
		onTimeout = runnable;// runs after the task was cancelled
	}

	@Override
	public final void run() {
		if (!task.isDone() && !task.isCancelled()) {
			task.cancel(true);
			b0_2.i("BillingClient", "Async task is taking too long, cancel it!");
			if (onTimeout != null) {
				onTimeout.run();
			}
		}
	}
}
