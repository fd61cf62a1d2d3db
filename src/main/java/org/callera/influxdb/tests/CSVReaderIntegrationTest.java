/*
 * Integration tests that get the CSVReader service from the running OSGi framework and check what
 * its conversion returns. Each test gets the service through a tracked checker, asserts it was
 * created, then converts one of two data files, either by path or through an opened stream, with
 * or without a header row. The result is a map from column name to a list of values. With a header
 * the keys are the header names; without one they are column0 to column3. Tests that put a typeDef
 * array into the options check the runtime type of each column's first value, while the plain
 * tests compare that value as a string.
 */
package org.callera.influxdb.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.callera.core.tests.AbstractOSGiTest;
import org.callera.core.tests.ServiceChecker;
import org.callera.influxdb.api.CSVReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;
import org.osgi.framework.FrameworkUtil;

@RunWith(MockitoJUnitRunner.class)
public class CSVReaderIntegrationTest extends AbstractOSGiTest {

	/**
	 * The bundle context comes from the bundle that loaded this class, so the test must run inside
	 * an OSGi framework; outside one FrameworkUtil.getBundle returns null and this constructor
	 * throws a NullPointerException.
	 */
	public CSVReaderIntegrationTest() {
		super(FrameworkUtil.getBundle(CSVReaderIntegrationTest.class).getBundleContext());
	}

	/**
	 * No setup is needed because each test looks up the service itself and keeps nothing between
	 * tests.
	 */
	@Override
	public void doBefore() {
		// Nothing to do
	}

	@Override
	public void doAfter() {
		// Nothing to do
	}
	
	@Test 
	public void testCSVReaderCreation() {
		// The checker tracks CSVReader registrations, and the test continues only if
		// assertCreations(1, true) passes; the tracked instance is then the reader under test.
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderConvertHeader() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		// The relative path is resolved against the JVM working directory, so the data folder must
		// sit there when the tests run.
		String filePath = "data/2019-05-12T13-31-04.csv";
		// The arguments are the path, a comma delimiter and true for a header row; the unchecked
		// cast to a column map is why the method carries @SuppressWarnings.
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(filePath, ",", true);

		assertTrue(data.containsKey("timestamp"));
		assertTrue(data.containsKey("speed in km/h"));
		assertTrue(data.containsKey("latitude"));
		assertTrue(data.containsKey("longitude"));
		
		// Without a typeDef the values are expected to stay Strings, so each expected value is a
		// string literal compared with equals; a Long or Double result would fail these asserts.
		assertEquals("1557660680836", data.get("timestamp").get(0));
		assertEquals("0", data.get("speed in km/h").get(0));
		assertEquals("50.858355349700865", data.get("latitude").get(0));
		assertEquals("12.162946570149", data.get("longitude").get(0));
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderConvertNoHeader() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		String filePath = "data/2019-05-12T13-31-04_NOHeader.csv";
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(filePath, ",", false);

		// With the header flag false, keys are formed from "column" plus the zero-based position,
		// so four columns give column0 through column3.
		assertTrue(data.containsKey("column0"));
		assertTrue(data.containsKey("column1"));
		assertTrue(data.containsKey("column2"));
		assertTrue(data.containsKey("column3"));
		
		
		assertEquals("1557660680836", data.get("column0").get(0));
		assertEquals("0", data.get("column1").get(0));
		assertEquals("50.8583553497009", data.get("column2").get(0));
		assertEquals("12.162946570149", data.get("column3").get(0));
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderConvertHeaderOptions() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		String filePath = "data/2019-05-12T13-31-04.csv";
		// createDefaultOptions builds an options map from the delimiter and header flag, and put
		// must be able to add typeDef to it, so the returned map has to be mutable.
		Map<String, Object> options = CSVReader.createDefaultOptions(",", true);
		// typeDef entries match the columns by position; the checks below expect Long and Integer,
		// the boxed forms of the primitive classes given here.
		Class<?>[] typeDef = {long.class, int.class, String.class, String.class};
		options.put("typeDef", typeDef);
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(filePath, options);

		assertTrue(data.containsKey("timestamp"));
		assertTrue(data.containsKey("speed in km/h"));
		assertTrue(data.containsKey("latitude"));
		assertTrue(data.containsKey("longitude"));
		
		// Only the first row of each column is type-checked, so a wrong conversion in later rows
		// would go unnoticed.
		assertTrue(data.get("timestamp").get(0) instanceof Long);
		assertTrue(data.get("speed in km/h").get(0) instanceof Integer);
		assertTrue(data.get("latitude").get(0) instanceof String);
		assertTrue(data.get("longitude").get(0) instanceof String);
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderConvertNOHeaderOptions() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		String filePath = "data/2019-05-12T13-31-04_NOHeader.csv";
		Map<String, Object> options = CSVReader.createDefaultOptions(",", false);
		Class<?>[] typeDef = {long.class, int.class, String.class, String.class};
		options.put("typeDef", typeDef);
		
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(filePath, options);

		assertTrue(data.containsKey("column0"));
		assertTrue(data.containsKey("column1"));
		assertTrue(data.containsKey("column2"));
		assertTrue(data.containsKey("column3"));
		
		assertTrue(data.get("column0").get(0) instanceof Long);
		assertTrue(data.get("column1").get(0) instanceof Integer);
		assertTrue(data.get("column2").get(0) instanceof String);
		assertTrue(data.get("column3").get(0) instanceof String);
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderInputStreamConvertHeaderOptions() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		String filePath = "data/2019-05-12T13-31-04.csv";
		// The stream variant reads the same file through a FileInputStream and takes its delimiter
		// and header flag only from the options map.
		InputStream stream = new FileInputStream(filePath);
		Map<String, Object> options = CSVReader.createDefaultOptions(",", true);
		Class<?>[] typeDef = {long.class, int.class, String.class, String.class};
		options.put("typeDef", typeDef);
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(stream, options);

		assertTrue(data.containsKey("timestamp"));
		assertTrue(data.containsKey("speed in km/h"));
		assertTrue(data.containsKey("latitude"));
		assertTrue(data.containsKey("longitude"));
		
		assertTrue(data.get("timestamp").get(0) instanceof Long);
		assertTrue(data.get("speed in km/h").get(0) instanceof Integer);
		assertTrue(data.get("latitude").get(0) instanceof String);
		assertTrue(data.get("longitude").get(0) instanceof String);
	}
	
	@SuppressWarnings("unchecked")
	@Test 
	public void testCSVReaderInputStreamConvertNOHeaderOptions() throws IOException {
		ServiceChecker<CSVReader> serviceChecker = createStaticTrackedChecker(CSVReader.class);
		serviceChecker.assertCreations(1, true);
		CSVReader csvReader = serviceChecker.getTrackedService();
		assertNotNull(csvReader);
		String filePath = "data/2019-05-12T13-31-04_NOHeader.csv";
		// Same stream path as the header test, but with the header flag false, so the generated
		// column keys are expected.
		InputStream stream = new FileInputStream(filePath);
		Map<String, Object> options = CSVReader.createDefaultOptions(",", false);
		Class<?>[] typeDef = {long.class, int.class, String.class, String.class};
		options.put("typeDef", typeDef);
		
		Map<String, List<Object>> data = (Map<String, List<Object>>) csvReader.convert(stream, options);

		assertTrue(data.containsKey("column0"));
		assertTrue(data.containsKey("column1"));
		assertTrue(data.containsKey("column2"));
		assertTrue(data.containsKey("column3"));
		
		assertTrue(data.get("column0").get(0) instanceof Long);
		assertTrue(data.get("column1").get(0) instanceof Integer);
		assertTrue(data.get("column2").get(0) instanceof String);
		assertTrue(data.get("column3").get(0) instanceof String);
	}
}
