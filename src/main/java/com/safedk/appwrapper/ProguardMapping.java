/*
 * Answers name lookups against one of two sources whose paths come from WrapperProperties. The
 * first is a Properties-format overrides file, which the constructor loads only when no mapping
 * path is set. The second is a ProGuard mapping file, which is loaded only when parseMappingFile
 * is called. mapName returns null until a source holds data, and when overrides exist it never
 * consults mappings. WrapperProperties must be loaded before the first getInstance, or both paths
 * read as null and neither source is filled.
 */
package com.safedk.appwrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import safedkwrapper.k.h;
import safedkwrapper.l.e;
import safedkwrapper.p.w;

// handles proguard mapping queries
public final class ProguardMapping {
	private Properties overrides = null;
	/**
	 * Keys are the e.e forms of class names and of "class->name(params)" method keys; mapName also
	 * stores computed full signatures here.
	 */
	private Map<String, String> mappings = null;
	private static ProguardMapping instance = null; 

	public static ProguardMapping getInstance() {
		if (instance == null) {
			// The paths are read once, here; later property changes take effect only after
			// resetInstance.
			instance = new ProguardMapping();
		}
		
		return instance;
	}
	
	public static void resetInstance() {
	    instance = null;
	}
	
	private String mappingPath;

	private ProguardMapping() {
		String overridesPath = WrapperProperties.getInstance().getProperty("proguard_overrides");

		mappingPath = WrapperProperties.getInstance().getProperty("proguard_mapping_path");

		boolean overridesNotExists = (overridesPath == null || overridesPath.isEmpty());
		boolean mappingNotExists = (mappingPath == null || mappingPath.isEmpty());
		
		// both missing is acceptable
		if(overridesNotExists && mappingNotExists) {
		    return;
		}
		
		// The overrides path is ignored here, so overrides stays null and mapName uses mappings
		// once parseMappingFile runs.
		if(!overridesNotExists && !mappingNotExists){
		    AppLogger.logger.debug("Warning!: Both a proguard's overrides and a mapping file supplied; only taking the mapping file.\n");
		    return;
		}
		
		if (overridesNotExists) {
            return;
		}
	    
		overrides = new Properties();
        
        // On a read failure overrides stays an empty Properties, so mapName returns null for every
        // name and never falls back to mappings.
        try {
            overrides.load(new FileInputStream(new File(overridesPath)));
        } catch (FileNotFoundException e) {
            AppLogger.logger.debug("Could not read proguard overrides");
        } catch (IOException e) {
            AppLogger.logger.debug("Could not read proguard overrides");
        }
		
	}

	// defaults to searching if a mapping file is found (rather than the overrides)
	public final void parseMappingFile() {
		if (mappingPath == null || mappingPath.isEmpty()) {return;}

		long startTime = System.currentTimeMillis();
		String filepath = WrapperProperties.getInstance().getProperty("proguard_mapping_path");
		w mapper = w.a();
		// Parsing again rebuilds the map from scratch, dropping the entries cached by mapName.
		mappings = new HashMap<>();
		// Member lines are keyed under the class from the most recent class line.
		String original = null;
		String renamed = null;
		FileReader reader = null;
		BufferedReader breader = null;
		
		try {
			reader = new FileReader(new File(filepath));
			breader = new BufferedReader(reader);
	        String line;
	        
	        while((line = breader.readLine()) != null) {
	        	// ignore comments
	        	if (line.trim().startsWith("#")) {continue;} 
	        	// class lines aren't indented, member lines are
	        	if (!line.startsWith("\t") && !line.startsWith(" ")) {
	        		// get classes
	        		String [] split = line.split(" -> ");
	    			// Every unindented, non-comment line must contain " -> ", or split[1] throws.
	    			// I/O errors are logged and whatever was parsed so far is kept.
	    			String origSdkPackage = mapper.b(split[0]);
	    			String obfSdkPackage = mapper.b(split[1]);
	    			original = split[0];
	    			renamed = split[1].replace(":", "");
	        		
	    			// retain package mapping
	        		if(!origSdkPackage.isEmpty() && !split[0].equals(split[1]) && obfSdkPackage.isEmpty()){
	        			// Takes as many leading dot segments of the renamed class as
	        			// origSdkPackage has: with two segments and split[1] "a.b.C:", packageObf
	        			// is "a.b" and "a.b." is passed to mapper.c.
	        			int origSize = origSdkPackage.split("\\.").length;
	        			String []obfSplit = split[1].split("\\.");
	        			String packageObf = obfSplit[0];
	        			for(int i=1;i<origSize;i++) {
	        				packageObf = packageObf + "." + obfSplit[i];
	        			}
	        			mapper.c(origSdkPackage, (packageObf + "."));
	        		}
	        		mappings.put(e.e(original), e.e(renamed));
	        		h.a(original, renamed);
	        		continue;
	        	}

	        	// keep original and renamed method signatures
	        	if (!line.contains("(")) {continue;}
	        	String[] split = line.split(" -> ");
	        	// get full signature and method name
	        	String fullSig = split[0].trim().split(" ")[1];
	        	String methodName = fullSig.split("\\(")[0];
	        	// ignore functions that weren't renamed
	        	if (methodName.equals(split[1])) {continue;}
	        	// get arg names
	        	String parameters = fullSig.split("\\(")[1].replace(")", "");
	        	// Each type goes through e.e and the results are joined without separators; a
	        	// varargs type loses its "..." and gains a "[" prefix.
	        	String[] parameterTypes = parameters.split(",");
	        	String param = "(";
	        	for(String parameterType : parameterTypes){
	        		boolean isArray = false;
	        		if(parameterType.endsWith( "...")){
	        			isArray = true;
	        			parameterType= parameterType.substring(0, parameterType.length()-3); //remove "..."
	        		}
	        		String p = e.e(parameterType);
	        		if(isArray) {
	        			p = "[" + p;
	        		}
	        		param += p;
	        	}
	        	// Keys carry no return type and values carry no parameters, e.g.
	        	// e.e(original)+"->run(...)" maps to e.e(renamed)+"->a"; mapName fills in the
	        	// rest.
	        	String origSig = e.e(original) + "->" + methodName + param + ")";
	        	String newSig = e.e(renamed) + "->" + split[1];
	        	mappings.put(origSig, newSig);
	        }
		} catch(FileNotFoundException fnfe) {
			AppLogger.getLogger().warn("could not find proguard mapping file " + filepath);
		} catch(IOException ioe) {
			AppLogger.getLogger().warn("could not read proguard mapping file " + filepath + ": " + ioe.getMessage());
		} finally {
			try {
				if (reader != null) {reader.close();}
				if (breader != null) {breader.close();}
			} catch (Exception e) {}
		}
		
		AppLogger.logger.debug("parseProguardMappingFile took " + (System.currentTimeMillis()-startTime) + " ms");
	}
	
	// attempts to map any string to the obfuscated version, if possible
	public final String mapName(String clazz) {
		if (overrides == null && mappings == null) {return null;}
		
		String res;
		
		if (overrides != null) {
			res = overrides.getProperty(clazz);

			// overrides overrides if empty
			if (res != null && res.isEmpty()) {
				res = null;
			}
				
			return res;
		}

		res = "(";
		// first check direct match
		if (clazz.contains("(")) {
			String direct = null;
			if((direct = mappings.get(clazz)) != null) {return direct;}
		} else {
			return mappings.get(clazz);
		}
		
		// "X->run(IJ)V" gives "X->run(IJ)", the key form stored by parseMappingFile.
		String methodKey = clazz.split("\\)")[0] + ")";
		String renamedMethod;
		// if unable to find direct match but know mapping for method, subsitute rest
		if ((renamedMethod = mappings.get(methodKey)) != null) {
			// The pieces from e.g(clazz) and the text after ")" go through e.a with mappings,
			// giving the renamed method, the mapped parameters in parentheses, then the mapped
			// remainder.
			String[] signatureToSubstitute = e.g(clazz);
			for(String signSub : signatureToSubstitute){
				res += e.a(signSub, mappings);
			}
			res+= ")";
			renamedMethod = renamedMethod + res + e.a(clazz.split("\\)")[1], mappings); 
			
			// Cached so that the same query next time hits the direct match.
			mappings.put(clazz, renamedMethod);

			return renamedMethod;
		}
		
		return null;
	}
	
}
