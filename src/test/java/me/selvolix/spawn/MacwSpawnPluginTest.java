package me.selvolix.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacwSpawnPluginTest {

    /**
     * The first line a clicking player receives, before any search result.
     */
    private static final String TITLE = "title: Teleporting / Finding a safe spot...";

    @TempDir
    File folder;
    private Server server;
    private MacwSpawnPlugin plugin;
    private World world;
    private Player op;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        plugin = (MacwSpawnPlugin) server.load();
        world = server.getWorld("world");
        op = server.join("Steve", true, "world");
    }

    private void ticks(int count) {
        for (int tick = 0; tick < count; tick++) server.tick();
    }

    private void reload() throws Exception {
        // Disabling first drops the old instance's listeners, tasks and commands before the new
        // one enables; the two ticks let its scheduled start-up work run.
        server.disable();
        plugin = (MacwSpawnPlugin) server.load();
        ticks(2);
    }

    private List<Mannequin> npcs() {
        return world.getEntities().stream().map(Mannequin.class::cast).toList();
    }

    private Mannequin createNpc(String skin) {
        server.dispatch(op, "npc rtp " + skin);
        ticks(2);
        // Exactly one NPC must stand after two ticks, so a second call also checks that the first
        // NPC was replaced and not kept.
        assertEquals(1, npcs().size());
        return npcs().get(0);
    }

    private Mannequin spawnTagged(double x) {
        // The consumer runs before the mannequin is added to the world, so it is already tagged
        // with the plug-in's spawn_npc key when it appears; x serves as both x and z.
        return world.spawn(new Location(world, x, 65.0, x), Mannequin.class, mannequin -> mannequin
                .getPersistentDataContainer().set(new NamespacedKey(plugin, "spawn_npc"), PersistentDataType.BYTE, (byte) 1));
    }

    private FileConfiguration saved() {
        return FileConfiguration.load(new File(folder, "plugins/MacwSpawn/config.yml"));
    }

    @Test
    void startSavesTheDefaultsAndRestoresTheConfiguredNpc() throws Exception {
        // Loading alone must already have written the defaults to disk.
        assertEquals(5, saved().getInt("rtp-cooldown", 0));
        // The location goes into the in-memory config and is saved, so the reload must read it
        // back from the file.
        plugin.getConfig().set("npc-location", Map.of("world", "world", "x", 10.5, "y", 65.0, "z", -3.5, "yaw", 90.0));
        plugin.getConfig().set("npc-skin-name", "Steve");
        plugin.saveConfig();
        reload();
        ticks(1);

        Mannequin npc = npcs().get(0);
        assertEquals("world 10.5 65.0 -3.5", npc.getLocation().toString());
        assertEquals(90f, npc.getLocation().getYaw());
        assertTrue(plugin.npc().isNpc(npc));
        assertEquals(npc.getUniqueId().toString(), saved().getString("npc-uuid"));
    }

    @Test
    void npcCommandPlacesTheNpcFacingThePlayerAndReplacesIt() {
        // Joining registers Notch with the profile service, so looking up the lower-case name
        // still yields Notch's own name and id.
        Player notch = server.join("Notch", false, "world");
        Mannequin npc = createNpc("notch");

        // Steve stands at 0.5 65 0.5 with yaw 0, so the NPC stands one block ahead at z 1.5 and
        // faces back: 0 + 180, normalised to -180.
        assertEquals("world 0.5 65.0 1.5", npc.getLocation().toString());
        assertEquals(-180f, npc.getLocation().getYaw());
        assertEquals(new ResolvableProfile("Notch", notch.getUniqueId()), npc.getProfile());
        assertTrue(npc.toString().endsWith("named Notch (Click me for a random teleport)"));
        FileConfiguration saved = saved();
        assertEquals(List.of("world", 1.5, "Notch", npc.getUniqueId().toString()), List.of(
                saved.getString("npc-location.world"), saved.getDouble("npc-location.z"),
                saved.getString("npc-skin-name"), saved.getString("npc-uuid")));

        assertFalse(createNpc("Notch").equals(npc));
        assertTrue(op.received().contains("The old spawn NPC was replaced."));
    }

    @Test
    void tabCompletionOffersRtpAndOnlineNamesToAdminsOnly() {
        Player notch = server.join("Notch", false, "world");
        assertEquals(List.of("rtp"), server.tabComplete(op, "npc r"));
        assertEquals(List.of("Notch"), server.tabComplete(op, "npc rtp no"));
        assertEquals(List.of(), server.tabComplete(notch, "npc r"));
    }

    @Test
    void clickOnTheNpcTeleportsOnceThenWaitsForTheCooldown() throws Exception {
        Mannequin npc = createNpc("Steve");
        Player alex = server.join("Alex", false, "world");
        // rightClick fires four events, two per hand, yet exactly five lines arrive, so a click
        // starts only one teleport.
        server.rightClick(alex, npc);

        Location at = alex.getLocation();
        assertEquals(List.of(TITLE, "sound: block.portal.trigger", "teleport: " + at, "sound: entity.enderman.teleport",
                "Teleported to " + at.getBlockX() + ", " + at.getBlockZ() + "."), alex.received());
        // The spot must lie within 5000 of the origin on both axes and stand on the stone ground.
        assertTrue(Math.abs(at.getBlockX()) <= 5000 && Math.abs(at.getBlockZ()) <= 5000);
        assertEquals(Material.STONE, world.getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ()).getType());

        Thread.sleep(350);
        // This click falls inside the 5 s cooldown and adds only the wait line, the sixth message.
        server.rightClick(alex, npc);
        assertEquals("Please wait 5s before teleporting again.", alex.received().get(5));
        assertEquals(6, alex.received().size());
    }

    @Test
    void leftClickAndDamageByAPlayerCountAsAClickOtherDamageIsOnlyCancelled() {
        Mannequin npc = createNpc("Steve");
        Player alex = server.join("Alex", false, "world");
        Player bob = server.join("Bob", false, "world");
        // Damage from a player counts as that player's click; the plain damage event must only be
        // cancelled, sending nothing.
        EntityDamageByEntityEvent byBob = new EntityDamageByEntityEvent(bob, npc);
        EntityDamageEvent fall = new EntityDamageEvent(npc);

        server.leftClick(alex, npc);
        server.getPluginManager().callEvent(byBob);
        server.getPluginManager().callEvent(fall);
        assertEquals(List.of(TITLE, TITLE), List.of(alex.received().get(0), bob.received().get(0)));
        assertTrue(byBob.isCancelled() && fall.isCancelled());
    }

    @Test
    void npcIsKeptAcrossDeathsAndReloadsAndTaggedCopiesAreRemoved() throws Exception {
        // After a death the NPC is still gone at 4 ticks but back at 7, and the new one's id
        // replaces the saved one.
        createNpc("Steve").remove(EntityRemoveEvent.Cause.DEATH);
        ticks(4);
        assertTrue(npcs().isEmpty());
        ticks(3);
        Mannequin npc = npcs().get(0);
        assertEquals(npc.getUniqueId().toString(), saved().getString("npc-uuid"));

        // beside is in the loaded chunk 0,0; far, at block 1000, is in chunk 62,62 (1000 >> 4),
        // which spawning loaded and the test then unloads.
        Mannequin beside = spawnTagged(3.5);
        Mannequin far = spawnTagged(1000.5);
        world.unloadChunk(62, 62);
        // The reload removes only the tagged copy in a loaded chunk; far survives until its chunk
        // loads again and the entities-load event plus one tick removes it.
        reload();
        assertFalse(beside.isValid());
        assertEquals(List.of(npc, far), npcs());
        world.getChunkAt(62, 62);
        server.tick();
        assertEquals(List.of(npc), npcs());

        // A removal without the death cause does not bring the NPC back, even after 10 ticks, more
        // than the 7 that restored it after a death.
        npc.remove();
        ticks(10);
        assertTrue(npcs().isEmpty());
    }

    @Test
    void npcCommandRefusals() {
        Player alex = server.join("Alex", false, "world");
        Mannequin npc = createNpc("Steve");
        op.received().clear();

        server.dispatch(server.getConsoleSender(), "npc rtp Steve");
        server.dispatch(alex, "npc rtp Steve");
        server.dispatch(op, "npc tp Steve");
        // bad-name fails the name check with no lookup, while Nobody is looked up and comes back
        // without an id.
        server.dispatch(op, "npc rtp bad-name");
        server.dispatch(op, "npc rtp Nobody");
        server.tick();
        assertEquals(List.of("Only players can use this command."), server.getConsoleSender().received());
        assertEquals(List.of("You do not have permission to do that."), alex.received());
        assertEquals(List.of("Usage: /npc rtp <player>", "That is not a valid player name.",
                "Looking up the skin of Nobody...", "No player named Nobody was found."), op.received());
        assertEquals(List.of(npc), npcs());

        // With the service cut off the NPC is still made, wearing the name only and no id.
        server.setProfileServiceReachable(false);
        assertEquals(new ResolvableProfile("Alex", null), createNpc("Alex").getProfile());
        assertTrue(op.received().contains("The skin service could not be reached; the NPC uses the name Alex only."));
    }

    @Test
    void searchWithoutASafeSpotFailsAndTheNextClickIsServed() throws Exception {
        // These values are set in memory after loading, so they must be read when the click is
        // handled; with these bounds no spot is found, and with no cooldown the second click is
        // served and fails again.
        plugin.getConfig().set("rtp-min", 2147483000);
        plugin.getConfig().set("rtp-max", Integer.MAX_VALUE);
        plugin.getConfig().set("rtp-cooldown", 0);
        Mannequin npc = createNpc("Steve");
        server.rightClick(op, npc);
        Thread.sleep(350);
        server.rightClick(op, npc);
        assertEquals(2, op.received().stream().filter("No safe spot was found. Try again."::equals).count());
    }

    @Test
    void netherSpotIsTheGroundUnderABedrockCeiling() {
        World nether = server.getWorld("world_nether");
        Player blaze = server.join("Blaze", false, "world_nether");
        // Min and max of 40 fix the distance; the expected y 65 is the top of the ground (64) plus
        // one, under the bedrock ceiling at y 100.
        plugin.getConfig().set("rtp-min", 40);
        plugin.getConfig().set("rtp-max", 40);
        nether.getBlockAt(40, 100, 40).setType(Material.BEDROCK);

        // The blaze is moved within its own world, the nether, though the NPC stands in the
        // overworld.
        server.rightClick(blaze, createNpc("Steve"));
        assertEquals("world_nether 40.5 65.0 40.5", blaze.getLocation().toString());
    }

    @Test
    void blankMessagesAreNotSentAndMissingOnesShowTheirKey() {
        // An empty message is skipped and a removed one shows its key, so the operator receives
        // only that line.
        plugin.getConfig().set("messages.npc-resolving", "");
        plugin.getConfig().set("messages.npc-created", null);
        createNpc("Steve");
        assertEquals(List.of("Missing message: messages.npc-created"), op.received());
    }
}
