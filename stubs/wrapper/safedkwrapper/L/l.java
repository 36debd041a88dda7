/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.L;

import java.util.Collection;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.ImmutableField;

public class l extends ImmutableField implements safedkwrapper.F.f {
    public l(String definingClass, String name, String type, int accessFlags, EncodedValue initialValue, Collection annotations) {
        super(definingClass, name, type, accessFlags, initialValue, annotations, null);
    }
}
