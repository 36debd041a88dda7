/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.MethodImplementation;
import safedkwrapper.s.b;

public interface h extends MethodImplementation {
    default Iterable e() { return (Iterable) b.w(getInstructions()); }
}
