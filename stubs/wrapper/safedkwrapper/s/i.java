/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.s;

import org.jf.dexlib2.Opcode;

public final class i {
    public static final Opcode CONST_STRING = Opcode.CONST_STRING;
    public static final Opcode RETURN_OBJECT = Opcode.RETURN_OBJECT;
}
