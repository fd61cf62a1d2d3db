/*
 * Checks CSVReaderImpl on an in-memory CSV with a header and mixed primitive and wrapper types,
 * and checks that a missing file path surfaces as an IOException.
 */
package org.callera.influxdb.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.callera.influxdb.api.CSVReader;
import org.junit.Test;

public class CSVReaderImplTest {

	@Test
	public void testEveryRowConvertedToTypeDef() throws IOException {
		String csv = "count;ratio;valid\n1;0.5;true\n2;1.5;false\n3;2.5;true\n";
		Map<String, Object> options = CSVReader.createDefaultOptions(";", true);
		// int.class and boolean.class come back boxed as Integer and Boolean, so they equal the
		// lists of autoboxed literals below.
		options.put("typeDef", new Class<?>[] {int.class, Double.class, boolean.class});
		Map<?, ?> data = (Map<?, ?>) new CSVReaderImpl().convert(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), options);

		assertEquals(Arrays.asList(1, 2, 3), data.get("count"));
		assertEquals(Arrays.asList(0.5, 1.5, 2.5), data.get("ratio"));
		assertEquals(Arrays.asList(true, false, true), data.get("valid"));
	}

	@Test(expected = IOException.class)
	public void testMissingFile() throws IOException {
		// FileInputStream throws FileNotFoundException, a subclass of IOException, before any
		// parsing.
		new CSVReaderImpl().convert("data/missing.csv", ";", false);
	}
}
