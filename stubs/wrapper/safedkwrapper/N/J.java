/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.N;

import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21c;

// visibility of a rewritten member; a is the default, keeping it as it is
public enum J {
    a;

    public static Instruction a(Opcode opcode, int register) {
        return new ImmutableInstruction11x(opcode, register);
    }

    public static Instruction a(Opcode opcode, int register, Reference reference) {
        return new ImmutableInstruction21c(opcode, register, reference);
    }
}
