package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Bukkit's YamlConfiguration: hands every call on to org.bspfsystems'
 * yamlconfiguration, a port of the server's own configuration classes.
 */
public class YamlConfiguration {

    private final org.bspfsystems.yamlconfiguration.file.YamlConfiguration yaml;

    /**
     * Private here, so loadConfiguration is the only way in; Bukkit's class has a public
     * constructor.
     */
    private YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration yaml) {
        this.yaml = yaml;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        return new YamlConfiguration(org.bspfsystems.yamlconfiguration.file.YamlConfiguration.loadConfiguration(file));
    }

    public String getString(String path) {
        return yaml.getString(path);
    }

    public List<String> getStringList(String path) {
        return yaml.getStringList(path);
    }

    public boolean isList(String path) {
        return yaml.isList(path);
    }

    public void set(String path, Object value) {
        yaml.set(path, value);
    }

    public void save(File file) throws IOException {
        yaml.save(file);
    }

}
