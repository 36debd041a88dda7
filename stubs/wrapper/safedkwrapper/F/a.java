/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.F;

import org.jf.dexlib2.iface.Annotation;
import safedkwrapper.s.b;

public interface a extends Annotation {
    default String b() { return getType(); }
    default java.util.Set c() { return (java.util.Set) b.w(getElements()); }
}
