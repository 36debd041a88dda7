/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.H;

public interface m extends org.jf.dexlib2.iface.instruction.ReferenceInstruction, f {
    default safedkwrapper.J.f f() { return (safedkwrapper.J.f) safedkwrapper.s.b.w(getReference()); }
}
