// Stands in for Paper's CommandSender: who runs a command; what it receives is kept and printed.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    /** Stand-in: all this sender has received, as plain text, oldest first. */
    List<String> received();

    /** Stand-in: keeps one line this sender receives and prints it. */
    default void receive(String line) {
        received().add(line);
        System.out.println("[" + getName() + "] " + line);
    }

    @Override
    default void sendMessage(Component message) {
        // Formatting is dropped here; Paper delivers the styled component.
        receive(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
