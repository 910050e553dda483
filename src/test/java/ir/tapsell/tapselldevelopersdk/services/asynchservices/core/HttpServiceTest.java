/*
 * Checks that HttpConnectionHelper's named queue runs its requests through HttpService with no
 * more than the queue's thread count at once, and that the service stops itself only after the
 * last one. Robolectric records started services rather than running them, so the test takes each
 * started intent and hands it to onStartCommand with start ids 1 to 5.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

/** The request queue and its service. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	@Test
	public void runsEveryRequestAtMostTheGroupsThreadsAtOnceThenStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HttpConnectionHelper helper = HttpConnectionHelper.getInstance();
		helper.makeQueue("two", 2);
		final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger(), ran = new AtomicInteger();
		ServiceController<HttpService> controller = Robolectric.buildService(HttpService.class).create();
		HttpService service = controller.get();
		for (int i = 1; i <= 5; i++) {
			helper.makeHttpConnection(new Runnable() {
				@Override
				public void run() {
					// Keeps the highest number of requests seen running together; with a queue of
					// 2 threads it should reach exactly 2.
					most.accumulateAndGet(running.incrementAndGet(), Math::max);
					try {
						// The 100 ms sleep keeps requests overlapping, so the thread limit is
						// actually reached.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					running.decrementAndGet();
					ran.incrementAndGet();
				}
			}, "two", app);
			Intent intent = shadowOf(app).getNextStartedService();
			service.onStartCommand(intent, 0, i);
		}
		// it stops itself, with the last start id, only once all are done
		for (int wait = 0; wait < 500 && shadowOf(service).getStopSelfId() != 5; wait++)
			Thread.sleep(10);
		assertEquals(5, ran.get());
		assertEquals(2, most.get());
		assertEquals(5, shadowOf(service).getStopSelfId());
		controller.destroy();
	}
}
