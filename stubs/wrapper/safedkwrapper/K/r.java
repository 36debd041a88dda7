/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.K;

public interface r extends org.jf.dexlib2.iface.value.StringEncodedValue {
    default String b() { return getValue(); }
}
