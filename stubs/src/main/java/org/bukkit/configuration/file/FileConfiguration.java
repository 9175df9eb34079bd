// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;

    /** Reads the file with SnakeYAML; a missing or empty file gives no values. */
    public FileConfiguration(File file) {
        Map<String, Object> read = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                read = new Yaml().load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        values = read == null ? Map.of() : read;
    }

    public String getString(String path, String def) {
        // Only top-level keys; unlike Bukkit, dotted paths don't reach nested sections.
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number number ? number.doubleValue() : def;
    }
}
