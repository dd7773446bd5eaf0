/*
 * Drives the plug-in's commands through ServerTestBase.run and checks both the replies and
 * config.yml on disk. Some tests edit the file by hand and run ep reload to see which values
 * reload keeps, clamps or drops. Others use set, toggle, info and the list subcommands and read
 * the results back. Main.complete checks tab completion on the same command lines.
 */
package com.talmemex.extensivePistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTestBase {

    /**
     * String.replace changes every match and does nothing when from is absent. A default that no
     * longer matches therefore leaves the file unchanged, and the asserts after the edit fail.
     */
    private void editConfig(String from, String to) throws IOException {
        Files.writeString(CONFIG, Files.readString(CONFIG).replace(from, to));
    }

    @Test
    void startWritesTheDefaultConfigAndRegistersTheAlias() throws IOException {
        assertTrue(Files.readString(CONFIG).contains("push-limit: 64"));
        assertEquals(run("extensivepistons info"), run("ep info"));
        assertTrue(run("ep info").contains("push-limit: §e64"));
    }

    @Test
    void reloadRereadsHandEditsWithinTheirRanges() throws IOException {
        editConfig("push-limit: 64", "push-limit: 0");
        editConfig("piston-speed: 1.0", "piston-speed: 5.0");
        editConfig("whitelist: []", "whitelist: [Minecraft:Stone, 'not an id!']");
        // Reload takes out-of-range values without an error: push-limit 0 is read back as 1 and
        // piston-speed 5.0 as 2.0, and only one of the two whitelist entries counts.
        assertEquals("§aSuccessfully reloaded ExtensivePistons!", run("ep reload"));
        String info = run("ep info");
        // The trailing newline makes the match exact, since §e1 alone would also match a limit
        // such as 16.
        assertTrue(info.contains("push-limit: §e1\n"), info);
        assertTrue(info.contains("piston-speed: §e2.0"), info);
        assertTrue(info.contains("whitelist-on: §efalse §7(1 blocks)"), info);
    }

    @Test
    void infoPrintsTheNineSettingsWithListSizes() {
        run("ep blacklist add minecraft:obsidian");
        String info = run("ep info");
        // Ten messages for nine settings: one line per setting plus one more.
        assertEquals(10, messages.size());
        assertTrue(info.contains("blacklist-on: §etrue §7(1 blocks)"), info);
    }

    @Test
    void setSavesReloadsAndReportsTheValueInEffect() throws IOException {
        assertEquals("§aSet push-limit to §e20", run("ep set push-limit 20"));
        // Zero is accepted for this cap, while push-limit refuses 0 in the last test because its
        // range starts at 1.
        assertEquals("§aSet max-tile-entities-per-push to §e0", run("ep set max-tile-entities-per-push 0"));
        assertEquals("§aSet piston-speed to §e0.05", run("ep set piston-speed 0.05"));
        String saved = Files.readString(CONFIG);
        assertTrue(saved.contains("push-limit: 20") && saved.contains("max-tile-entities-per-push: 0")
                && saved.contains("piston-speed: 0.05"), saved);
    }

    @Test
    void toggleFlipsOneBooleanByAnyCase() {
        // spit-block starts true, so the first toggle reports false; the name matches in any case
        // and is echoed in lower case.
        assertEquals("§aSet spit-block to §efalse", run("ep toggle Spit-Block"));
        assertEquals("§aSet spit-block to §etrue", run("ep toggle spit-block"));
        assertEquals("§cUnknown setting: push-limit", run("ep toggle push-limit"));
        assertTrue(Main.complete(sender, "ep toggle disa").contains("disable-qc"));
    }

    @Test
    void listInfoTellsWhetherTheListIsOnAndItsEntries() {
        assertEquals("§6ExtensivePistons whitelist §7(enabled: §efalse§7, count: §e0§7):\n§7  (empty)", run("ep whitelist info"));
        run("ep blacklist add stone");
        assertEquals("§6ExtensivePistons blacklist §7(enabled: §etrue§7, count: §e1§7):\n§7  - §eminecraft:stone",
                run("ep blacklist info"));
    }

    @Test
    void addTakesRegisteredBlocksOnceNormalized() {
        assertEquals("§aAdded §eminecraft:obsidian §ato the whitelist.", run("ep whitelist add Minecraft:Obsidian"));
        // The bare id gets the minecraft namespace, so it matches the entry added above and is not
        // added twice.
        assertEquals("§eminecraft:obsidian §7is already in the whitelist.", run("ep whitelist add obsidian"));
        assertEquals("§cUnknown block ID: §eminecraft:not_a_block", run("ep whitelist add minecraft:not_a_block"));
        assertTrue(Main.complete(sender, "ep blacklist add obs").contains("minecraft:obsidian"));
    }

    @Test
    void removeDropsEveryMatchOfAnyCase() throws IOException {
        editConfig("blacklist: []", "blacklist: [Minecraft:Stone, minecraft:stone, minecraft:chest]");
        run("ep reload");
        // Completion offers entries as written in the file and matches them without regard to
        // case, so Minecraft:Stone is offered for minecraft:s while the chest is left out.
        assertEquals(List.of("Minecraft:Stone", "minecraft:stone"), Main.complete(sender, "ep blacklist remove minecraft:s"));
        // One remove drops both stone entries, so the second call finds none.
        assertEquals("§aRemoved §eminecraft:stone §afrom the blacklist.", run("ep blacklist remove minecraft:stone"));
        assertEquals("§eminecraft:stone §7was not found in the blacklist.", run("ep blacklist remove minecraft:stone"));
        assertTrue(Files.readString(CONFIG).contains("blacklist:\n- minecraft:chest\n"));
    }

    @Test
    void cloudRefusesBadArgumentsAndSendersWithoutPermission() throws IOException {
        // The parser refuses these before any setting changes, so config.yml still reads
        // push-limit: 64 afterwards.
        assertEquals("Invalid command argument: '0' is not a valid number in the range 1 to 2147483647.",
                run("ep set push-limit 0"));
        assertTrue(run("ep set piston-speed abc").startsWith("Invalid command argument: 'abc'"));
        assertTrue(Files.readString(CONFIG).contains("push-limit: 64"));
        admin = false;
        String refused = run("ep reload");
        assertTrue(refused.contains("permission"), refused);
    }
}
