/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): hands on to dexlib2. */
package safedkwrapper.s;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;

// loads dex files and presents dexlib2's model through the wrapper's types
public final class b {
    private static final Map<Class<?>, Class<?>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put(org.jf.dexlib2.iface.DexFile.class, safedkwrapper.F.d.class);
        TYPES.put(org.jf.dexlib2.iface.ClassDef.class, safedkwrapper.F.c.class);
        TYPES.put(org.jf.dexlib2.iface.Method.class, safedkwrapper.F.g.class);
        TYPES.put(org.jf.dexlib2.iface.MethodImplementation.class, safedkwrapper.F.h.class);
        TYPES.put(org.jf.dexlib2.iface.Field.class, safedkwrapper.F.f.class);
        TYPES.put(org.jf.dexlib2.iface.Annotation.class, safedkwrapper.F.a.class);
        TYPES.put(org.jf.dexlib2.iface.AnnotationElement.class, safedkwrapper.F.b.class);
        TYPES.put(org.jf.dexlib2.iface.instruction.ReferenceInstruction.class, safedkwrapper.H.m.class);
        TYPES.put(org.jf.dexlib2.iface.instruction.Instruction.class, safedkwrapper.H.f.class);
        TYPES.put(org.jf.dexlib2.iface.reference.MethodReference.class, safedkwrapper.J.e.class);
        TYPES.put(org.jf.dexlib2.iface.reference.Reference.class, safedkwrapper.J.f.class);
        TYPES.put(org.jf.dexlib2.iface.value.BooleanEncodedValue.class, safedkwrapper.K.c.class);
        TYPES.put(org.jf.dexlib2.iface.value.MethodEncodedValue.class, safedkwrapper.K.m.class);
        TYPES.put(org.jf.dexlib2.iface.value.StringEncodedValue.class, safedkwrapper.K.r.class);
    }

    public static safedkwrapper.F.d a(String file, Opcodes opcodes) throws IOException {
        return (safedkwrapper.F.d) w(DexFileFactory.loadDexFile(file, opcodes));
    }

    // gives a dexlib2 object (or a collection of them) the wrapper's matching types
    public static Object w(Object value) {
        if (value instanceof Set) {
            Set<Object> set = new LinkedHashSet<>();
            for (Object item : (Set<?>) value) set.add(w(item));
            return set;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) list.add(w(item));
            return list;
        }
        List<Class<?>> types = new ArrayList<>();
        boolean missing = false;
        for (Map.Entry<Class<?>, Class<?>> type : TYPES.entrySet()) {
            if (type.getKey().isInstance(value)) {
                types.add(type.getValue());
                missing |= !type.getValue().isInstance(value);
            }
        }
        if (!missing) {
            return value;
        }
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            try {
                return method.invoke(value, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(b.class.getClassLoader(), types.toArray(new Class<?>[0]), handler);
    }
}
