/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.L;

import java.util.Set;
import org.jf.dexlib2.iface.MethodImplementation;
import org.jf.dexlib2.immutable.ImmutableMethod;

public class n extends ImmutableMethod implements safedkwrapper.F.g {
    public n(String definingClass, String name, Iterable parameters, String returnType, int accessFlags,
             Set annotations, MethodImplementation implementation) {
        super(definingClass, name, parameters, returnType, accessFlags, annotations, null, implementation);
    }
}
