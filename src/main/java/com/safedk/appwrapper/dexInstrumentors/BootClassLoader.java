/*
 * Builds a URLClassLoader over a classpath string so that subclass and abstractness questions are
 * answered by loading the real classes. setClasspath must run first; until then both queries
 * return false. Names go to loadClass, so they must be binary names such as "java.util.ArrayList".
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.safedk.appwrapper.AppLogger;

// loads classes of the boot classpath for subclass and abstractness checks
public final class BootClassLoader {
    private URLClassLoader loader = null;
    private static BootClassLoader instance = null; 

    public static BootClassLoader getInstance() {
        if (instance == null) {
            instance = new BootClassLoader();
        }
        
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }
    
    private BootClassLoader() {
    }
    
    public final void setClasspath(String filepaths) {
        List<String> classpath = Arrays.asList(filepaths.split(File.pathSeparator));
        List<URL> bootUrl = new LinkedList<>();
        
        for (String path: classpath) {
            try {
                bootUrl.add(new File(path).toURI().toURL());
            } catch (MalformedURLException e) {
                AppLogger.getLogger().warn("could not parse " + path + " file from bootclasspath.");
            }
        }
        
        // Replaces any earlier loader; this constructor uses the system class loader as parent, so
        // JDK classes also resolve.
        loader = new URLClassLoader(bootUrl.toArray(new URL[]{}));
    }
    
    public final boolean isSubclassOf(String superClassName, String subClassName) {
        if (loader == null) {
            return false;
        }
        
        // Any failure to load either class yields false, so false covers both unrelated and
        // unknown classes; isAssignableFrom is also true for the same class and for implemented
        // interfaces.
        try {
            Class superClass = loader.loadClass(superClassName);
            Class subClass = loader.loadClass(subClassName);
            return superClass.isAssignableFrom(subClass);
        } catch (Throwable e) {
        }
        
        return false;
    }
    
    // check for abstractness of a given classname
    public final boolean isAbstract(String className) {
        if (loader == null) {
            return false;
        }
        
        Class clazz;
        try {
            // Only a missing class is caught here, and it gives false.
            clazz = loader.loadClass(className);
            int mod = clazz.getModifiers();
            // Interfaces carry Modifier.ABSTRACT too, so they count as abstract.
            if ((mod & Modifier.ABSTRACT) != 0) {
                return true;
            }
        } catch (ClassNotFoundException e) { }
        
        return false;
    }
}
