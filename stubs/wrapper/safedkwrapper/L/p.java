/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.L;

import java.util.List;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;

public class p extends ImmutableMethodImplementation implements safedkwrapper.F.h {
    public p(int registerCount, Iterable instructions, List tryBlocks, Iterable debugItems) {
        super(registerCount, instructions, tryBlocks, debugItems);
    }
}
