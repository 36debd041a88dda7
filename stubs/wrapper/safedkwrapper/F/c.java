/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.ClassDef;
import safedkwrapper.s.b;

public interface c extends ClassDef {
    default String a() { return getType(); }
    default int c() { return getAccessFlags(); }
    default String b() { return getSuperclass(); }
    default java.util.List e() { return getInterfaces(); }
    default String d() { return getSourceFile(); }
    default java.util.Set f() { return (java.util.Set) b.w(getAnnotations()); }
    default Iterable g() { return (Iterable) b.w(getStaticFields()); }
    default Iterable i() { return (Iterable) b.w(getFields()); }
    default Iterable l() { return (Iterable) b.w(getMethods()); }
}
