package org.callera.influxdb.impl;

import org.callera.influxdb.api.CSVReader;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		context.registerService(CSVReader.class, new CSVReaderImpl(), null);
	}

	@Override
	public void stop(BundleContext context) {
		// The framework unregisters the bundle's services when it stops
	}
}
