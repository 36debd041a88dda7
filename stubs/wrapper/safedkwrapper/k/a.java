/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): its own registries, written from their callers. */
package safedkwrapper.k;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import com.safedk.appwrapper.WrapperProperties;

// the known SDKs, read from the sdks list that WrapperProperties names (a properties file:
// activities, packages and specials hold comma separated names, internal.<short value> a class name)
public final class a {
    private static a instance = null;
    private final Properties list = new Properties();

    private a() {
        String path = WrapperProperties.getInstance().getProperty("sdks_list_path");
        if (path != null) {
            try (InputStream input = new FileInputStream(path)) {
                list.load(input);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read the SDKs list " + path, e);
            }
        }
    }

    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    // the names listed under a key
    public Set<String> names(String key) {
        Set<String> names = new LinkedHashSet<>();
        for (String name : Arrays.asList(list.getProperty(key, "").split(","))) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    public String get(String key) {
        return list.getProperty(key);
    }

    public Set<String> n() {
        return names("activities");
    }

    public Set<String> o() {
        Set<String> values = new LinkedHashSet<>();
        for (String key : list.stringPropertyNames()) {
            if (key.startsWith("internal.")) {
                values.add(key.substring("internal.".length()));
            }
        }
        return values;
    }
}
