package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets real background work (HTTP to the server stand-in) finish while the main looper runs. */
public final class Loopers {
	private Loopers() {
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		// The condition is checked after each idle and before the deadline test, so it runs at
		// least once even when millis is 0.
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// The pause lets background threads deliver their replies before the next idle.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper for a while, letting background replies arrive. */
	public static void settle(long millis) {
		// The condition never holds, so this always runs for the full time.
		waitFor(() -> false, millis);
	}
}
