/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.K;

public interface m extends org.jf.dexlib2.iface.value.MethodEncodedValue {
    default safedkwrapper.J.e b() { return (safedkwrapper.J.e) safedkwrapper.s.b.w(getValue()); }
}
