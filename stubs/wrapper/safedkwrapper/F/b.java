/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.AnnotationElement;

public interface b extends AnnotationElement {
    default String a() { return getName(); }
    default Object b() { return safedkwrapper.s.b.w(getValue()); }
}
