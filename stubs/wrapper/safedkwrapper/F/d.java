/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.DexFile;
import safedkwrapper.s.b;

public interface d extends DexFile {
    default java.util.Set b() { return (java.util.Set) safedkwrapper.s.b.w(getClasses()); }
}
