package com.safedk.appwrapper.dexInstrumentors;

import java.lang.reflect.Modifier;

// checks that a method can be given a new body returning a string
final class MethodPatcher {
    static void prepare(safedkwrapper.F.g method) {
        if ((method.b() & (Modifier.ABSTRACT | Modifier.NATIVE)) != 0 || !method.d().equals("Ljava/lang/String;")) {
            throw new IllegalArgumentException("Cannot give a string body to " + method.a() + "->" + method.s_());
        }
    }
}
