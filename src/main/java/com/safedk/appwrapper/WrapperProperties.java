/*
 * Holds the wrapper's configuration as a singleton Properties that other classes read through
 * getInstance().getProperty, so loadFrom must run first or every key reads null. loadFrom trims
 * all values and requires input_classpath, manifest_path, sdks_list_path and output_dir. It keeps
 * only the manifest_path entries that exist and creates the output directory when needed.
 */
package com.safedk.appwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

// all the wrapper configurations
// singleton - loadFrom() before use
public final class WrapperProperties extends Properties{
	private static final long serialVersionUID = -5026436350657117897L;
	
	/**
	 * Used only in error messages.
	 */
	private String sourcePath = null;
	private static WrapperProperties instance = null; 
	
	private WrapperProperties() { }

	public static WrapperProperties getInstance() {
		if (instance == null) {
			instance = new WrapperProperties();
		}
		
		return instance;
	}
	
	public static void resetInstance() {
	    instance = null;
	}
	
	public final WrapperProperties loadFrom(String path) throws Exception {
		sourcePath = path;

		// a missing file leaves the properties empty
		if (! new File(sourcePath).exists()) {
			return this;
		} 
		
		try (InputStream input = new FileInputStream(new File(path))) {
			load(input);
		} 

		// trim all parameters
		for (Object key : keySet()) {
			String value = (String)get(key);
			value = value.trim();
			put(key, value);
		}
		
		// verify that some properties exist
		requireProperty("input_classpath");
		requirePathList("manifest_path");

		requireProperty("sdks_list_path");
		if (! new File(getProperty("sdks_list_path")).exists()) {
			throw new Exception("File sdks_list_path found in properties file " + sourcePath + " does not exist");
		}

		requireProperty("output_dir");
		File outputDir = new File(getProperty("output_dir"));
		if (! outputDir.exists() && ! outputDir.mkdirs()) {
			throw new Exception("Output dir output_dir found in properties file " + sourcePath + " could not be created");
		}
		
		return this;
	}
	
	private void requireProperty(String prop) throws Exception {
		String value = getProperty(prop);
		if (value == null) {
			throw new Exception("Properties file " + sourcePath + " is missing the property: " + prop);
		}
	}

	private void requirePathList(String prop) throws Exception {
		// For "a.xml", a separator and "gone.xml" where only a.xml exists, the stored value
		// becomes "a.xml" followed by one separator; each kept entry keeps its trailing separator,
		// and if no entry exists the method throws.
		requireProperty(prop);
		
		String value = getProperty(prop);
		List<String> entries = Arrays.asList(value.split(File.pathSeparator));
		
		StringBuilder newValue = new StringBuilder();
		
		for (int i = 0; i < entries.size(); i++) {
			File entry = new File(entries.get(i));
			if (entry.exists()) {
				newValue.append(entries.get(i));
				newValue.append(File.pathSeparator);
			}
		}
		
		if (newValue.toString().length() <= 0) {
			throw new Exception("File " + prop + " found in properties file " + sourcePath + " does not exist");
		}
		
		put(prop, newValue.toString());
	}
}
