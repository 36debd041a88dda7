package com.safedk.appwrapper.dexInstrumentors;

import java.lang.reflect.Modifier;
import org.jf.dexlib2.iface.Method;

// checks that a method can be given a new body returning a string
final class MethodPatcher {
    static void prepare(Method method) {
        if ((method.getAccessFlags() & (Modifier.ABSTRACT | Modifier.NATIVE)) != 0 || !method.getReturnType().equals("Ljava/lang/String;")) {
            throw new IllegalArgumentException("Cannot give a string body to " + method.getDefiningClass() + "->" + method.getName());
        }
    }
}
