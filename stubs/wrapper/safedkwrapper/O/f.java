/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.O;

public class f extends org.jf.dexlib2.immutable.reference.ImmutableStringReference {
    public f(String value) {
        super(value);
    }
}
