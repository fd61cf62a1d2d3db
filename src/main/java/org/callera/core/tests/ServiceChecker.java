/*
 * Counts each service of one type that the tracker picks up after open(), so tests can assert how
 * many were created and read one of them back.
 */
package org.callera.core.tests;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class ServiceChecker<T> extends ServiceTracker<T, T> {

	private static final long WAIT_MILLIS = 5000;

	private final AtomicInteger creations = new AtomicInteger();

	public ServiceChecker(BundleContext context, Class<T> type) {
		super(context, type, null);
	}

	@Override
	public T addingService(ServiceReference<T> reference) {
		// Counted before delegating, so every service the tracker starts tracking adds one.
		creations.incrementAndGet();
		return super.addingService(reference);
	}

	public void assertCreations(int expected, boolean wait) {
		if (wait) {
			try {
				// Returns as soon as any service is tracked, so a count above one may still be
				// short when asserted.
				waitForService(WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertEquals(expected, creations.get());
	}

	public T getTrackedService() {
		return getService();
	}
}
