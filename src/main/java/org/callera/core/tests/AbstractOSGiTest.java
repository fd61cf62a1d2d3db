package org.callera.core.tests;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.osgi.framework.BundleContext;

public abstract class AbstractOSGiTest {

	private final BundleContext context;
	private final List<ServiceChecker<?>> checkers = new ArrayList<>();

	public AbstractOSGiTest(BundleContext context) {
		this.context = context;
	}

	public abstract void doBefore();

	public abstract void doAfter();

	@Before
	public void before() {
		doBefore();
	}

	@After
	public void after() {
		doAfter();
		checkers.forEach(ServiceChecker::close);
		checkers.clear();
	}

	/**
	 * Tracks the services of the given type that bundles register when they start, as opposed to
	 * those created later from configuration.
	 */
	protected <T> ServiceChecker<T> createStaticTrackedChecker(Class<T> type) {
		ServiceChecker<T> checker = new ServiceChecker<>(context, type);
		checker.open();
		checkers.add(checker);
		return checker;
	}
}
