package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.List;

// collects the instructions of a new method body for a class
final class CodeBuilder {
    private final safedkwrapper.F.c classDef;
    private final List<Object> instructions = new ArrayList<>();

    CodeBuilder(safedkwrapper.F.c classDef) {
        this.classDef = classDef;
    }

    void add(Object instruction) {
        instructions.add(instruction);
    }

    List<Object> getInstructions() {
        return instructions;
    }
}
