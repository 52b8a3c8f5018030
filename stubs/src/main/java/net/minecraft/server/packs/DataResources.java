// Stand-in of the host (Minecraft): reads the JSON files of data/<namespace>/<folder>/ from every
// mod on the classpath (each found by its META-INF/mods.toml).
package net.minecraft.server.packs;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public final class DataResources {
    private DataResources() {}

    /** The root folders of the mods on the classpath. */
    public static List<Path> modRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = DataResources.class.getClassLoader().getResources("META-INF/mods.toml");
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                Path file;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    file = fs.provider().getPath(uri);
                } else {
                    file = Path.of(uri);
                }
                roots.add(file.getParent().getParent());
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot list the mods", e);
        }
        return roots;
    }

    /** Every data/<namespace>/<folder>/**.json, by id namespace:relative/path. */
    public static Map<Identifier, JsonObject> list(String folder) {
        Map<Identifier, JsonObject> found = new LinkedHashMap<>();
        for (Path root : modRoots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String rel = dir.relativize(f).toString().replace('\\', '/');
                            Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                    rel.substring(0, rel.length() - 5));
                            try {
                                found.put(id, JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject());
                            } catch (RuntimeException e) {
                                org.slf4j.LoggerFactory.getLogger(DataResources.class).warn("Skipping {} {}: {}", folder, id, e.toString());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + data, e);
            }
        }
        return found;
    }
}
