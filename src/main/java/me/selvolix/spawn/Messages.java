/*
 * Turns configurable text into chat output. raw reads messages.<key> from config and applies
 * placeholder pairs. color parses '&' legacy codes and hex colors into Adventure components. send
 * and title deliver the result to a sender or a player.
 */
package me.selvolix.spawn;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Messages {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .build();

    private final MacwSpawnPlugin plugin;

    public Messages(MacwSpawnPlugin plugin) {
        this.plugin = plugin;
    }

    public String raw(String key, String... placeholders) {
        String text = plugin.getConfig().getString("messages." + key);
        if (text == null) {
            // A missing key shows a red notice naming the key instead of failing.
            text = "&cMissing message: messages." + key;
        }
        // Arguments are read as token/replacement pairs, e.g. ("{player}", "Builder_1") replaces
        // every {player}; an odd trailing token is ignored because i + 1 must be in range.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return text;
    }

    public Component color(String text) {
        return LEGACY.deserialize(text);
    }

    public void send(CommandSender recipient, String key, String... placeholders) {
        String text = raw(key, placeholders);
        // A blank configured message is not sent at all, so a message can be turned off by
        // emptying it.
        if (text.isBlank()) return;
        recipient.sendMessage(color(text));
    }

    public void title(Player player, String titleKey, String subtitleKey) {
        // Fade in 250 ms, stay 1.5 s, fade out 500 ms; unlike send, blank title texts are still
        // shown.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(250),
                Duration.ofMillis(1500),
                Duration.ofMillis(500));
        player.showTitle(Title.title(color(raw(titleKey)), color(raw(subtitleKey)), times));
    }
}
