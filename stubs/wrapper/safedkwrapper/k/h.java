/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): its own registries, written from their callers. */
package safedkwrapper.k;

import java.util.HashMap;
import java.util.Map;

// class renames found in the ProGuard mapping, original name to renamed
public final class h {
    private static final Map<String, String> renames = new HashMap<>();

    public static void a(String original, String renamed) {
        renames.put(original, renamed);
    }
}
