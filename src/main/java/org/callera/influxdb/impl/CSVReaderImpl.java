/*
 * Reads CSV text as UTF-8, line by line, into a LinkedHashMap of column lists, so the keys keep
 * the first line's order. Both path-based overloads end in the stream method, and the file one
 * opens and closes the file around it. The first line fixes the columns and their names. With a
 * typeDef, each cell is converted through its type's valueOf(String).
 */
package org.callera.influxdb.impl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.callera.influxdb.api.CSVReader;

public class CSVReaderImpl implements CSVReader {

	@Override
	public Object convert(String filePath, String separator, boolean header) throws IOException {
		return convert(filePath, CSVReader.createDefaultOptions(separator, header));
	}

	@Override
	public Object convert(String filePath, Map<String, Object> options) throws IOException {
		try (InputStream stream = new FileInputStream(filePath)) {
			return convert(stream, options);
		}
	}

	@Override
	public Object convert(InputStream stream, Map<String, Object> options) throws IOException {
		// Pattern.quote makes a separator such as "." or "|" match literally in split.
		String separator = Pattern.quote((String) options.get("separator"));
		boolean header = (Boolean) options.get("header");
		Class<?>[] typeDef = (Class<?>[]) options.get("typeDef");
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		List<List<Object>> columns = new ArrayList<>();
		Map<String, List<Object>> data = new LinkedHashMap<>();
		String line;
		while ((line = reader.readLine()) != null) {
			// A limit of -1 keeps trailing empty cells, so "a;;" gives three cells, not one.
			String[] cells = line.split(separator, -1);
			if (columns.isEmpty()) {
				for (int i = 0; i < cells.length; i++) {
					columns.add(new ArrayList<>());
					data.put(header ? cells[i] : "column" + i, columns.get(i));
				}
				if (header) {
					continue;
				}
			}
			for (int i = 0; i < cells.length; i++) {
				columns.get(i).add(typeDef == null ? cells[i] : toType(cells[i], typeDef[i]));
			}
		}
		return data;
	}

	private static Object toType(String cell, Class<?> type) throws IOException {
		if (type == String.class) {
			return cell;
		}
		try {
			// wrap() turns a primitive type into its wrapper, whose valueOf(String) parses the cell
			Class<?> wrapper = MethodType.methodType(type).wrap().returnType();
			return wrapper.getMethod("valueOf", String.class).invoke(null, cell);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot read '" + cell + "' as " + type.getName(), e);
		}
	}
}
