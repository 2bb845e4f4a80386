/*
 * Plugin entry point: on enable it writes the default config if absent, then builds the message,
 * NPC and random-teleport services that other classes reach through the accessors below. After
 * that it wires the npc command and the NPC event listener. Messages and NpcManager must exist
 * before NpcListener is built, because its constructor reads npc(). Finally it schedules one
 * main-thread check that the spawn NPC exists. sync lets asynchronous callbacks hand work back to
 * the main thread with any exception logged.
 */
package me.selvolix.spawn;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public final class MacwSpawnPlugin extends JavaPlugin {

    private Messages messages;
    private NpcManager npcManager;
    private RtpService rtpService;
    private final Cooldowns rtpCooldowns = new Cooldowns();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        npcManager = new NpcManager(this);
        rtpService = new RtpService(this);

        NpcCommand npcCommand = new NpcCommand(this);
        register("npc", npcCommand, npcCommand);

        getServer().getPluginManager().registerEvents(new NpcListener(this), this);

        // ensureNpc runs as a scheduled main-thread task rather than directly inside onEnable.
        getServer().getScheduler().runTask(this, npcManager::ensureNpc);
    }

    @Override
    public void onDisable() {
        // Nothing to persist: NPC and config are saved immediately.
    }

    /**
     * getCommand returns null for a command not declared in plugin.yml, so that case is logged and
     * skipped instead of failing enable.
     */
    private void register(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().severe("Command '" + name + "' is missing from plugin.yml!");
            return;
        }
        command.setExecutor(executor);
        if (completer != null) command.setTabCompleter(completer);
    }

    /** Runs the task on the main thread, logging any exception it throws. */
    public void sync(Runnable task) {
        // The catch logs any Throwable so a failing task never escapes into the scheduler or the
        // caller.
        Runnable guarded = () -> {
            try {
                task.run();
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "Unexpected error", t);
            }
        };
        // On the main thread the task runs immediately; from any other thread it is queued for a
        // later main-thread tick.
        if (Bukkit.isPrimaryThread()) {
            guarded.run();
        } else {
            Bukkit.getScheduler().runTask(this, guarded);
        }
    }

    public Messages messages() {
        return messages;
    }

    public NpcManager npc() {
        return npcManager;
    }

    public RtpService rtp() {
        return rtpService;
    }

    public Cooldowns rtpCooldowns() {
        return rtpCooldowns;
    }
}
