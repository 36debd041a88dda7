/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.Field;
import safedkwrapper.s.b;

public interface f extends Field {
    default String r_() { return getDefiningClass(); }
    default String a() { return getName(); }
    default String b() { return getType(); }
    default int d() { return getAccessFlags(); }
    default Object e() { return b.w(getInitialValue()); }
    default java.util.Set f() { return (java.util.Set) b.w(getAnnotations()); }
}
