/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): its own registries, written from their callers. */
package safedkwrapper.o;

import java.util.Set;

public final class b {
    public static String b(String value) {
        return safedkwrapper.k.a.a().get("internal." + value);
    }

    public static Set<String> a() {
        return safedkwrapper.k.a.a().names("specials");
    }
}
