// Stands in for Paper's server: two flat worlds, the online players, plugin.yml's commands and one
// plug-in, with the host actions that the start and the tests drive.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final File folder;
    // The thread that creates the server is its main thread, the one that ticks.
    private final Thread mainThread = Thread.currentThread();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    // The console may run every command.
    private final CommandSender console = new CommandSender() {
        private final List<String> received = new ArrayList<>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public List<String> received() {
            return received;
        }
    };
    private final Map<String, World> worlds = Map.of(
            "world", new World("world", World.Environment.NORMAL, -64, 320, 384),
            "world_nether", new World("world_nether", World.Environment.NETHER, 0, 256, 128));
    // Names are keyed in lower case, as they match without regard to case.
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PlayerProfile> profiles = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;
    private boolean profileServiceReachable = true;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getFolder() {
        return folder;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public Entity getEntity(UUID id) {
        return worlds.values().stream().flatMap(world -> world.getEntities().stream())
                .filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The profile service: a name that no player has used comes back with no id. */
    public CompletableFuture<PlayerProfile> lookupProfile(String name) {
        if (!profileServiceReachable) {
            return CompletableFuture.failedFuture(new IOException("The profile service is unreachable"));
        }
        return CompletableFuture.completedFuture(
                profiles.getOrDefault(name.toLowerCase(Locale.ROOT), new PlayerProfile(name, null)));
    }

    /** Host: lets a test cut the profile service off. */
    public void setProfileServiceReachable(boolean reachable) {
        profileServiceReachable = reachable;
    }

    /** Host: loads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand(name));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
        return plugin;
    }

    /** Host: disables the plug-in and drops its listeners, tasks and commands. */
    public void disable() {
        plugin.onDisable();
        pluginManager.unregisterAll(plugin);
        scheduler.cancelTasks(plugin);
        commands.clear();
    }

    public void tick() {
        // A tick here only runs scheduler tasks. Worlds, chunks and entities do not tick as they
        // do on Paper.
        scheduler.tick();
    }

    /** Host: a player joins at the world's spawn; the profile service knows the name from then on. */
    public Player join(String name, boolean op, String worldName) {
        // No PlayerJoinEvent is called, unlike Paper.
        Player player = new Player(name, op, new Location(getWorld(worldName), 0.5, 65.0, 0.5));
        profiles.put(name.toLowerCase(Locale.ROOT), new PlayerProfile(name, player.getUniqueId()));
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    /** Host: the quit event comes while the player is still online. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
    }

    /** Host: runs a command line, given without its slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.receive("Unknown command: " + words[0]);
        } else {
            // The executor's result is ignored, whereas Paper sends the usage from plugin.yml when
            // it returns false. The command's plugin.yml permission is not checked either.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Host: the suggestions for a command line typed so far, without its slash. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        // A null from the completer comes back as null here, whereas Paper offers online player
        // names instead.
        return command == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host: a right-click as a client sends it, interact-at then interact, main hand then off hand. */
    public void rightClick(Player player, Entity entity) {
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            pluginManager.callEvent(new PlayerInteractAtEntityEvent(player, entity, hand));
            pluginManager.callEvent(new PlayerInteractEntityEvent(player, entity, hand));
        }
    }

    /** Host: a left-click; the damage follows unless the attack was cancelled. */
    public void leftClick(Player player, Entity entity) {
        PrePlayerAttackEntityEvent attack = new PrePlayerAttackEntityEvent(player, entity);
        pluginManager.callEvent(attack);
        if (!attack.isCancelled()) {
            pluginManager.callEvent(new EntityDamageByEntityEvent(player, entity));
        }
    }
}
