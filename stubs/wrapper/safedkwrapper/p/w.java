/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): its own registries, written from their callers. */
package safedkwrapper.p;

import java.util.HashMap;
import java.util.Map;

// the known SDK packages (from the SDKs list) and the obfuscated names found for them
public final class w {
    private static w instance = null;
    private final Map<String, String> renames = new HashMap<>();

    public static w a() {
        if (instance == null) {
            instance = new w();
        }
        return instance;
    }

    // the known package that a class lies in, "" when none
    public String b(String className) {
        for (String pack : safedkwrapper.k.a.a().names("packages")) {
            if (className.startsWith(pack + ".")) {
                return pack;
            }
        }
        return "";
    }

    public void c(String pack, String obfuscatedPack) {
        renames.put(pack, obfuscatedPack);
    }
}
