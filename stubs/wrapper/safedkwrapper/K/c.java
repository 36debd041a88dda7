/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.K;

public interface c extends org.jf.dexlib2.iface.value.BooleanEncodedValue {
    default boolean b() { return getValue(); }
}
