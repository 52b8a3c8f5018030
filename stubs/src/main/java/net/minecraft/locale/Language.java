// Stand-in of the host (Minecraft): en_us translations from assets/*/lang/en_us.json on the
// classpath, plus the few vanilla keys the mod uses.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Language {
    /**
     * Only these five vanilla keys are known, so get returns any other vanilla key unchanged where
     * the game would give its English text.
     */
    private static final Map<String, String> TABLE = new HashMap<>(Map.of(
            "gui.cancel", "Cancel", "gui.done", "Done", "entity.minecraft.pig", "Pig",
            "entity.minecraft.item", "Item", "entity.minecraft.player", "Player"));
    private static final java.util.Set<String> LOADED = new java.util.HashSet<>();

    private Language() {}

    /** Reads the en_us table of a namespace (once). */
    public static synchronized void load(String namespace) {
        if (!LOADED.add(namespace)) return;
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                        TABLE.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read the lang file of " + namespace, e);
        }
    }

    public static synchronized String get(String key) { return TABLE.getOrDefault(key, key); }

    public static synchronized boolean has(String key) { return TABLE.containsKey(key); }
}
