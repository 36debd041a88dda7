/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.H;

public interface f extends org.jf.dexlib2.iface.instruction.Instruction {
}
