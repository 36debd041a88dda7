/*
 * Keeps a set of class names that isSpecial matches exactly: the literal "Specials", each
 * non-empty safedkwrapper.o.b.b result for the values of safedkwrapper.k.a.a().o(), and all of
 * safedkwrapper.o.b.a(). The set is built once on the first getInstance, and resetInstance makes
 * the next call rebuild it.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.HashSet;
import java.util.Set;

public final class SpecialsRegistry {
    private Set names = null;
    private static SpecialsRegistry instance = null; 

    public static SpecialsRegistry getInstance() {
        if (instance == null) {
            instance = new SpecialsRegistry();
        }
        
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private SpecialsRegistry() {
        names = new HashSet();
        names.add("Specials");
        loadNames();
    }
    
    private void loadNames() {
        Set<String> internalShortValues = safedkwrapper.k.a.a().o();
        
        for (String value: internalShortValues) {
            String entry = safedkwrapper.o.b.b(value);
           if (entry != null && !entry.isEmpty()) {
               names.add(entry);
           }
        }
        
        names.addAll(safedkwrapper.o.b.a());
    }
    
    public final boolean isSpecial(String clazz) {
        return names.contains(clazz);
    }
}
