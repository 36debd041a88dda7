/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.Method;
import safedkwrapper.s.b;

public interface g extends Method {
    default String a() { return getDefiningClass(); }
    default String s_() { return getName(); }
    default java.util.List e() { return getParameters(); }
    default String d() { return getReturnType(); }
    default int b() { return getAccessFlags(); }
    default java.util.Set i() { return (java.util.Set) b.w(getAnnotations()); }
    default h j() { return (h) b.w(getImplementation()); }
}
