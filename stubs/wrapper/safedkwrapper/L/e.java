/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.L;

import java.util.Collection;
import org.jf.dexlib2.immutable.ImmutableClassDef;

public class e extends ImmutableClassDef implements safedkwrapper.F.c {
    public e(String type, int accessFlags, String superclass, Collection interfaces, String sourceFile,
             Collection annotations, Iterable fields, Iterable methods) {
        super(type, accessFlags, superclass, interfaces, sourceFile, annotations, fields, methods);
    }
}
