/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.s;

import org.jf.dexlib2.Opcodes;

public final class k {
    public static Opcodes b(int api) {
        return Opcodes.forApi(api);
    }
}
