package org.callera.influxdb.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a CSV file or stream into a map of columns: one list of cells a column, keyed by the
 * header row's names, or by "column" plus the zero-based column index when there is no header.
 * Options: "separator" (a String, taken literally), "header" (a Boolean) and, optionally,
 * "typeDef" (a Class<?>[], one type a column in file order; without it every cell is a String).
 */
public interface CSVReader {

	Object convert(String filePath, String separator, boolean header) throws IOException;

	Object convert(String filePath, Map<String, Object> options) throws IOException;

	Object convert(InputStream stream, Map<String, Object> options) throws IOException;

	static Map<String, Object> createDefaultOptions(String separator, boolean header) {
		Map<String, Object> options = new HashMap<>();
		options.put("separator", separator);
		options.put("header", header);
		return options;
	}
}
