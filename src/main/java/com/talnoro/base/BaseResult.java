package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * Base result class.
 * Offers general and of use to all the Class results.
 */

public class BaseResult {
	
	/**
	 * locals
	 * Returns the localized text for the given key, or an empty string. <br>
	 */
	public String locals(Properties p, String locals) {
		// p must not be null; a missing key gives an empty string.
		String local = (String) p.get(locals);
		if (local != null) {
			return local;
		}
		return "";
	}
	
	private String extension = "csv";
	
	/**
	 * fileName
	 * Returns the name of file results. <br>
	 * @param identifier String name of the file.
	 * @return name of the location file.
	 */
	protected String fileName(String identifier) {
		// Builds identifier, "_", the current date as yyyy-MM-dd in the default time zone, then
		// "." and the extension.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return identifier+"_"+simpleDateFormat.format(calendar.getTime())+"."+extension;
	}
	
	/**
	 * newLine
	 * Incorporates a blanks in the output file. <br>
	 * @param writer CSV writer of the output file.
	 */
	protected void newLine(CSVWriter writer) {
		// Writes one row with a single empty field, separating blocks in the output file.
		List<String> list = new ArrayList<String>();
		list.add("");
		writer.writeNext(list.toArray(new String[0]));
	}

	
	/**
	 * Getter for the value of the property <b>extension</b>.
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * SETTER for the value of the property <b>extension</b>.
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

}
