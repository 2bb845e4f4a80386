/*
 * Handles "/npc rtp <name>". It accepts only players holding rtp.admin and checks the argument
 * shape. It also checks that the name is 1 to 16 letters, digits or underscores. It then hands off
 * to NpcManager.createNpc, which places the spawn NPC in front of the sender wearing that name's
 * skin. Tab completion follows the same permission gate: it offers "rtp" first, then online player
 * names matching the typed prefix regardless of case.
 */
package me.selvolix.spawn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class NpcCommand implements CommandExecutor, TabCompleter {

    private static final String PERMISSION = "rtp.admin";
    /**
     * Rejecting other names here means no profile lookup is started for text that cannot be an
     * account name.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_]{1,16}$");

    private final MacwSpawnPlugin plugin;

    public NpcCommand(MacwSpawnPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            // Every branch returns true, so Bukkit never prints the plugin.yml usage line;
            // feedback always comes from configured messages.
            return true;
        }
        if (!player.hasPermission(PERMISSION)) {
            plugin.messages().send(player, "no-permission");
            return true;
        }
        // The subcommand match is case-sensitive: "RTP" gets the usage message.
        if (args.length != 2 || !args[0].equals("rtp")) {
            plugin.messages().send(player, "npc-usage");
            return true;
        }

        String skinName = args[1];
        if (!VALID_NAME.matcher(skinName).matches()) {
            plugin.messages().send(player, "invalid-name");
            return true;
        }

        plugin.npc().createNpc(player, skinName);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Non-players and senders without the permission get no suggestions at all.
        if (!(sender instanceof Player) || !sender.hasPermission(PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            // An empty first argument still matches, so "rtp" is suggested before anything is
            // typed.
            return "rtp".startsWith(args[0]) ? List.of("rtp") : List.of();
        }
        if (args.length == 2 && args[0].equals("rtp")) {
            // Locale.ROOT keeps the case folding independent of the server's default locale.
            String typed = args[1].toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getName().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    names.add(online.getName());
                }
            }
            return names;
        }
        return List.of();
    }
}
