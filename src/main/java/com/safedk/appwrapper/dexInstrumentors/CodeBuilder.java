/*
 * Gathers dexlib2 instructions in the order add is called, keeping duplicates; getInstructions
 * returns the same live list rather than a copy, so instructions added later still appear in it.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.List;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.instruction.Instruction;

// collects the instructions of a new method body for a class
final class CodeBuilder {
    private final ClassDef classDef;
    private final List<Instruction> instructions = new ArrayList<>();

    CodeBuilder(ClassDef classDef) {
        this.classDef = classDef;
    }

    void add(Instruction instruction) {
        instructions.add(instruction);
    }

    List<Instruction> getInstructions() {
        return instructions;
    }
}
