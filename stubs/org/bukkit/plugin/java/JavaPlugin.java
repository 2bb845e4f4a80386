// Stands in for Paper's JavaPlugin: the plug-in's name, logger, commands and config.yml under
// plugins/<name>/ in the server's folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private String name;
    private FileConfiguration config;

    /** Host: hands the plug-in its server and its name from plugin.yml before it is enabled. */
    public final void init(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server getServer() {
        return server;
    }

    public final String getName() {
        return name;
    }

    public final Logger getLogger() {
        return Logger.getLogger(name);
    }

    public final PluginCommand getCommand(String command) {
        return server.getPluginCommand(command);
    }

    private File configFile() {
        return new File(server.getFolder(), "plugins/" + name + "/config.yml");
    }

    /** Copies config.yml from the plug-in's jar, unless the file is there already. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loaded from the file on first use. */
    public FileConfiguration getConfig() {
        // No defaults from the jar, and a missing file throws; Paper falls back to the jar's
        // config.yml.
        if (config == null) config = FileConfiguration.load(configFile());
        return config;
    }

    public void saveConfig() {
        getConfig().save(configFile());
    }
}
