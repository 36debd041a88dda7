/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): type descriptors and signatures. */
package safedkwrapper.l;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class e {
    private static final String[][] PRIMITIVES = {{"void", "V"}, {"boolean", "Z"}, {"byte", "B"}, {"short", "S"},
            {"char", "C"}, {"int", "I"}, {"long", "J"}, {"float", "F"}, {"double", "D"}};

    // Java type name to descriptor: "int[]" gives "[I", "a.B" gives "La/B;"
    public static String e(String javaType) {
        String type = javaType.trim();
        if (type.isEmpty()) {
            return "";
        }
        if (type.endsWith("[]")) {
            return "[" + e(type.substring(0, type.length() - 2));
        }
        for (String[] primitive : PRIMITIVES) {
            if (primitive[0].equals(type)) {
                return primitive[1];
            }
        }
        return "L" + type.replace('.', '/') + ";";
    }

    // the parameter descriptors of "Lclass;->name(params)return"
    public static String[] g(String signature) {
        String params = signature.substring(signature.indexOf('(') + 1, signature.indexOf(')'));
        List<String> result = new ArrayList<>();
        int start = 0;
        while (start < params.length()) {
            int end = start;
            while (params.charAt(end) == '[') {
                end++;
            }
            end = params.charAt(end) == 'L' ? params.indexOf(';', end) + 1 : end + 1;
            result.add(params.substring(start, end));
            start = end;
        }
        return result.toArray(new String[0]);
    }

    // a descriptor renamed through the class mappings, arrays kept
    public static String a(String descriptor, Map mappings) {
        int dims = 0;
        while (descriptor.startsWith("[", dims)) {
            dims++;
        }
        Object renamed = mappings.get(descriptor.substring(dims));
        return renamed == null ? descriptor : descriptor.substring(0, dims) + renamed;
    }

    public static String a(org.jf.dexlib2.iface.reference.MethodReference method) {
        return method.getDefiningClass() + "->" + method.getName() + "(" + String.join("", method.getParameterTypes()) + ")" + method.getReturnType();
    }

    public static String c(org.jf.dexlib2.iface.Method method) {
        return a(method);
    }
}
