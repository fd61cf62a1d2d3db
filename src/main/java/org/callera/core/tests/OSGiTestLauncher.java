package org.callera.core.tests;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts an OSGi framework, installs and starts a bundle, and runs one of its test classes with
 * JUnit. Arguments: the bundle jar and the test class name. Exits non-zero when a test failed or
 * the bundle did not start.
 */
public class OSGiTestLauncher {

	// Shared with the bundle from this class path, so that the tests and JUnitCore use one JUnit
	private static final String SYSTEM_PACKAGES_EXTRA = "org.junit,org.junit.runner,"
			+ "org.junit.runner.notification,org.mockito.runners;version=2.28.2";

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SYSTEM_PACKAGES_EXTRA);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		int failures = 1;
		try {
			Bundle bundle = framework.getBundleContext().installBundle(new File(args[0]).toURI().toString());
			bundle.start();
			Result result = new JUnitCore().run(bundle.loadClass(args[1]));
			for (Failure failure : result.getFailures()) {
				System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
			}
			failures = result.getFailureCount();
			System.out.println((result.getRunCount() - failures) + " passed, " + failures + " failed");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			framework.stop();
			framework.waitForStop(0);
		}
		System.exit(failures == 0 ? 0 : 1);
	}
}
