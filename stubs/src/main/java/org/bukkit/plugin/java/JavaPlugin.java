// Stand-in of Bukkit's JavaPlugin: the data folder and the config.yml that the server gives a plug-in.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Path configFile;
    private FileConfiguration config;

    /** Called by the stand-in server before onEnable. */
    public final void init(Path dataFolder) {
        this.configFile = dataFolder.resolve("config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    private InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies the jar's config.yml into the data folder when it is absent. */
    public void saveDefaultConfig() {
        try (InputStream in = getResource("config.yml")) {
            if (!Files.exists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(in, configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try (InputStream defaults = getResource("config.yml")) {
            config = new FileConfiguration(configFile, defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
