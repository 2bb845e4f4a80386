// Stands in for the Paper server's start: loads the plug-in in a stand-in server under ./server,
// ticks 20 times a second and runs the host actions read from the console, one a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityRemoveEvent;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File("server"));
        server.load();
        // Lines are read on their own thread and run on the main thread, between ticks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> lines.add(line.trim()));
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long tick = 0, resumeAt = 0; ; tick++) {
            server.tick();
            while (tick >= resumeAt && !lines.isEmpty()) {
                String line = lines.poll();
                if (line.equals("stop")) {
                    server.disable();
                    return;
                } else if (line.startsWith("wait ")) {
                    resumeAt = tick + Long.parseLong(line.substring(5));
                } else if (!line.isEmpty()) {
                    run(server, line);
                }
            }
            // Sleeps a fixed 50 ms after each tick without counting the tick's own time, unlike
            // Paper, which spaces tick starts 50 ms apart.
            Thread.sleep(50);
        }
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" ", 2);
        Player player = server.getPlayerExact(words[0]);
        String action = words.length > 1 ? words[1] : "";
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line.substring(1));
        } else if (words[0].equals("join")) {
            List<String> rest = List.of(action.split(" "));
            String world = rest.size() > 1 && !rest.get(rest.size() - 1).equals("op") ? rest.get(rest.size() - 1) : "world";
            server.join(rest.get(0), rest.contains("op"), world);
        } else if (line.equals("kill")) {
            for (String world : List.of("world", "world_nether")) {
                for (Entity entity : new ArrayList<>(server.getWorld(world).getEntities())) {
                    if (entity instanceof Mannequin) entity.remove(EntityRemoveEvent.Cause.DEATH);
                }
            }
        } else if (player == null) {
            System.out.println("Unknown line: " + line);
        } else if (action.startsWith("/")) {
            server.dispatch(player, action.substring(1));
        } else if (action.startsWith("tab /")) {
            player.receive("suggestions: " + server.tabComplete(player, action.substring(5)));
        } else if (action.equals("quit")) {
            server.quit(player);
        } else {
            // Clicks go to the nearest entity in the player's world; players are not among them.
            Location at = player.getLocation();
            Entity target = player.getWorld().getEntities().stream().min(Comparator.comparingDouble(entity ->
                    Math.abs(entity.getLocation().getX() - at.getX()) + Math.abs(entity.getLocation().getZ() - at.getZ())))
                    .orElse(null);
            if (target != null && action.equals("right-click")) {
                server.rightClick(player, target);
            } else if (target != null && action.equals("left-click")) {
                server.leftClick(player, target);
            } else {
                System.out.println("Unknown line: " + line);
            }
        }
    }
}
