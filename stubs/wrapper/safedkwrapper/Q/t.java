/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.Q;

public class t extends org.jf.dexlib2.immutable.value.ImmutableStringEncodedValue implements safedkwrapper.K.r {
    public t(String value) {
        super(value);
    }
}
