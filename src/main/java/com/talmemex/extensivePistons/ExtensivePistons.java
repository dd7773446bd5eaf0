/*
 * Plugin entry point that holds the piston settings as static fields loaded from the plugin config
 * and exposes them through static getters. Enabling writes the default config, loads the settings,
 * then registers the /extensivepistons admin commands (alias ep). Each command that changes a
 * value writes the config, saves it to disk, then calls loadSettings, so the static fields are
 * always rebuilt from the saved file. Block whitelist and blacklist entries are stored as strings
 * in config and cached as parsed identifier sets for lookups.
 */
package com.talmemex.extensivePistons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.incendo.cloud.Command;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.paper.PaperCommandManager;
import org.incendo.cloud.paper.util.sender.PaperSimpleSenderMapper;
import org.incendo.cloud.paper.util.sender.Source;
import org.incendo.cloud.parser.standard.DoubleParser;
import org.incendo.cloud.parser.standard.IntegerParser;
import org.incendo.cloud.parser.standard.StringParser;
import org.incendo.cloud.suggestion.Suggestion;
import org.incendo.cloud.suggestion.SuggestionProvider;

public final class ExtensivePistons extends JavaPlugin {

    /**
     * Set on enable and cleared on disable, so getInstance returns null whenever the plugin is not
     * enabled.
     */
    private static ExtensivePistons instance;

    /**
     * Values used until loadSettings first runs; each matches the fallback loadSettings passes for
     * its key.
     */
    private static boolean pushableTileEntities = true;
    private static int pushLimit = 64;
    private static int maxTileEntitiesPerPush = 16;
    private static boolean disableQc = false;
    private static boolean spitBlock = true;
    private static float pistonSpeed = 1.0f;
    private static boolean respectClaimBorders = true;
    private static boolean whitelistOn = false;
    private static boolean blacklistOn = true;
    /**
     * Start empty so the lookup methods work before the first load; loadSettings replaces these
     * sets rather than mutating them.
     */
    private static Set<Identifier> whitelist = Set.of();
    private static Set<Identifier> blacklist = Set.of();

    @Override
    public void onEnable() {
        instance = this;
        // Runs before loadSettings so a fresh install reads the bundled defaults from disk; an
        // existing file is left as it is.
        saveDefaultConfig();
        loadSettings();
        registerCommands();
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    private void registerCommands() {
        // Uses the simple coordinator, so handlers run on the thread that dispatched the command.
        var manager = PaperCommandManager.<Source>builder(PaperSimpleSenderMapper.simpleSenderMapper()).executionCoordinator(ExecutionCoordinator.simpleCoordinator())
                .buildOnEnable(this);

        // Every subcommand below extends this builder, so each inherits the extensivepistons.admin
        // permission and the ep alias.
        var base = manager.commandBuilder("extensivepistons", "ep").permission("extensivepistons.admin");

        manager.command(base.literal("reload").handler(ctx -> {
            // Re-reads the file from disk, so hand edits take effect without a restart.
            loadSettings();
            ctx.sender().source().sendMessage("§aSuccessfully reloaded ExtensivePistons!");
        }));

        manager.command(base.literal("info").handler(ctx -> {
            CommandSender sender = ctx.sender().source();
            sender.sendMessage("§6ExtensivePistons Settings:");
            // Prints the cached fields, not the file, so values appear after clamping: a
            // push-limit of 0 on disk shows as 1.
            sender.sendMessage("§7- push-limit: §e" + pushLimit);
            sender.sendMessage("§7- pushable-tile-entities: §e" + pushableTileEntities);
            sender.sendMessage("§7- max-tile-entities-per-push: §e" + maxTileEntitiesPerPush);
            sender.sendMessage("§7- disable-qc: §e" + disableQc);
            sender.sendMessage("§7- spit-block: §e" + spitBlock);
            sender.sendMessage("§7- piston-speed: §e" + pistonSpeed);
            sender.sendMessage("§7- respect-claim-borders: §e" + respectClaimBorders);
            // The sizes count parsed identifiers, with duplicates collapsed and unparseable
            // entries dropped, so they can differ from the counts shown by the list info command.
            sender.sendMessage("§7- whitelist-on: §e" + whitelistOn + " §7(" + whitelist.size() + " blocks)");
            sender.sendMessage("§7- blacklist-on: §e" + blacklistOn + " §7(" + blacklist.size() + " blocks)");
        }));

        // /ep set push-limit <value>
        manager.command(base.literal("set")
                .literal("push-limit")
                .required("value", IntegerParser.integerParser(1))
                .handler(ctx -> {
                    // The parser rejects values below 1 before the handler runs; the reply echoes
                    // pushLimit after the reload, which is the value actually applied.
                    int val = ctx.get("value");
                    getConfig().set("push-limit", val);
                    saveConfig();
                    loadSettings();
                    ctx.sender().source().sendMessage("§aSet push-limit to §e" + pushLimit);
                }));

        // /ep set max-tile-entities-per-push <value>
        manager.command(base.literal("set")
                .literal("max-tile-entities-per-push")
                .required("value", IntegerParser.integerParser(0))
                .handler(ctx -> {
                    // Zero is accepted here and also survives the clamp in loadSettings.
                    int val = ctx.get("value");
                    getConfig().set("max-tile-entities-per-push", val);
                    saveConfig();
                    loadSettings();
                    ctx.sender().source().sendMessage("§aSet max-tile-entities-per-push to §e" + maxTileEntitiesPerPush);
                }));

        // /ep set piston-speed <value>
        manager.command(base.literal("set")
                .literal("piston-speed")
                .required("value", DoubleParser.doubleParser(0.05, 2.0))
                .handler(ctx -> {
                    // These parser bounds match the clamp in loadSettings; the stored double is
                    // narrowed to float on load.
                    double val = ctx.get("value");
                    getConfig().set("piston-speed", val);
                    saveConfig();
                    loadSettings();
                    ctx.sender().source().sendMessage("§aSet piston-speed to §e" + pistonSpeed);
                }));

        // /ep toggle <setting>
        var toggleableKeys = List.of("pushable-tile-entities", "disable-qc", "spit-block", "respect-claim-borders", "whitelist-on", "blacklist-on");
        manager.command(base.literal("toggle")
                .required("setting", StringParser.stringParser(), SuggestionProvider.suggestingStrings(toggleableKeys))
                .handler(ctx -> {
                    // Lowercased before validation, so DISABLE-QC is accepted; any other key is
                    // rejected without touching the config.
                    String key = ((String) ctx.get("setting")).toLowerCase();
                    if (!toggleableKeys.contains(key)) {
                        ctx.sender().source().sendMessage("§cUnknown setting: " + key);
                        return;
                    }
                    // Negates what the config currently reads for the key and writes that back;
                    // the reply reports the written value rather than the reloaded field.
                    boolean updated = !getConfig().getBoolean(key);
                    getConfig().set(key, updated);
                    saveConfig();
                    loadSettings();
                    ctx.sender().source().sendMessage("§aSet " + key + " to §e" + updated);
                }));

        // The list name serves as its config key and, with -on appended, as its toggle key.
        registerListCommands(manager, base, "whitelist");
        registerListCommands(manager, base, "blacklist");
    }

    private void registerListCommands(PaperCommandManager<Source> manager, Command.Builder<Source> base, String listKey) {
        // Offers up to 50 registry ids whose full id or part after the colon starts with the
        // input, so typing sto offers minecraft:stone; if an id had no colon, indexOf gives -1 and
        // the whole id is compared.
        SuggestionProvider<Source> allBlocksProvider = (ctx, input) -> {
            String remaining = input.remainingInput().toLowerCase();
            var suggestions = BuiltInRegistries.BLOCK.keySet().stream()
                    .map(Identifier::toString)
                    .filter(id -> id.startsWith(remaining) || id.substring(id.indexOf(':') + 1).startsWith(remaining))
                    .limit(50)
                    .map(Suggestion::suggestion)
                    .toList();
            return CompletableFuture.completedFuture(suggestions);
        };

        // Offers entries exactly as stored, so hand-edited forms such as a bare name can be picked
        // for removal.
        SuggestionProvider<Source> configuredBlocksProvider = (ctx, input) -> {
            String remaining = input.remainingInput().toLowerCase();
            var suggestions = getConfig().getStringList(listKey).stream()
                    .filter(id -> id.toLowerCase().startsWith(remaining))
                    .map(Suggestion::suggestion)
                    .toList();
            return CompletableFuture.completedFuture(suggestions);
        };

        manager.command(base.literal(listKey)
                .literal("info")
                .handler(ctx -> {
                    CommandSender sender = ctx.sender().source();
                    // Reads the raw config rather than the cached sets, so entries that fail to
                    // parse are still listed and counted.
                    boolean enabled = getConfig().getBoolean(listKey + "-on");
                    List<String> entries = getConfig().getStringList(listKey);
                    sender.sendMessage("§6ExtensivePistons " + listKey + " §7(enabled: §e" + enabled + "§7, count: §e" + entries.size() + "§7):");
                    if (entries.isEmpty()) {
                        sender.sendMessage("§7  (empty)");
                    } else {
                        for (String entry : entries) {
                            sender.sendMessage("§7  - §e" + entry);
                        }
                    }
                }));

        manager.command(base.literal(listKey)
                .literal("add")
                .required("block", StringParser.greedyStringParser(), allBlocksProvider)
                .handler(ctx -> {
                    CommandSender sender = ctx.sender().source();
                    // The greedy parser takes the rest of the line; an id without a namespace
                    // parses into the minecraft namespace, so stone becomes minecraft:stone.
                    String raw = ((String) ctx.get("block")).trim().toLowerCase();
                    Identifier parsed = Identifier.tryParse(raw);
                    // Only ids in the block registry are accepted here, while remove checks no
                    // registry, so stale entries can still be cleared.
                    if (parsed == null || !BuiltInRegistries.BLOCK.containsKey(parsed)) {
                        sender.sendMessage("§cUnknown block ID: §e" + raw);
                        return;
                    }
                    String normalized = parsed.toString();
                    List<String> current = new ArrayList<>(getConfig().getStringList(listKey));
                    // The case-insensitive check also catches a hand-edited entry such as
                    // MINECRAFT:STONE and reports it as a duplicate.
                    if (current.stream().anyMatch(s -> s.equalsIgnoreCase(normalized))) {
                        sender.sendMessage("§e" + normalized + " §7is already in the " + listKey + ".");
                        return;
                    }
                    current.add(normalized);
                    getConfig().set(listKey, current);
                    saveConfig();
                    loadSettings();
                    sender.sendMessage("§aAdded §e" + normalized + " §ato the " + listKey + ".");
                }));

        manager.command(base.literal(listKey)
                .literal("remove")
                .required("block", StringParser.greedyStringParser(), configuredBlocksProvider)
                .handler(ctx -> {
                    CommandSender sender = ctx.sender().source();
                    String raw = ((String) ctx.get("block")).trim().toLowerCase();
                    Identifier parsed = Identifier.tryParse(raw);
                    // Input that cannot be parsed is kept as typed, so it can still match a
                    // malformed entry.
                    String normalized = parsed != null ? parsed.toString() : raw;
                    List<String> current = new ArrayList<>(getConfig().getStringList(listKey));
                    // Removes every case-insensitive match, not just the first. An entry matches
                    // in its normalized form or as typed, so a hand-edited "stone" can be removed.
                    if (!current.removeIf(s -> s.equalsIgnoreCase(normalized) || s.trim().equalsIgnoreCase(raw))) {
                        sender.sendMessage("§e" + normalized + " §7was not found in the " + listKey + ".");
                        return;
                    }
                    getConfig().set(listKey, current);
                    saveConfig();
                    loadSettings();
                    sender.sendMessage("§aRemoved §e" + normalized + " §afrom the " + listKey + ".");
                }));
    }

    public void loadSettings() {
        // Reloads from disk first so every read below sees the file's current contents; each
        // fallback applies when its key is missing or holds the wrong type.
        reloadConfig();
        pushableTileEntities = getConfig().getBoolean("pushable-tile-entities", true);
        // At least 1: a configured 0 or -5 becomes 1.
        pushLimit = Math.max(1, getConfig().getInt("push-limit", 64));
        // At least 0: -3 becomes 0.
        maxTileEntitiesPerPush = Math.max(0, getConfig().getInt("max-tile-entities-per-push", 16));
        disableQc = getConfig().getBoolean("disable-qc", false);
        spitBlock = getConfig().getBoolean("spit-block", true);
        // Held between 0.05 and 2.0, then narrowed to float: 3.0 becomes 2.0 and 0.01 becomes
        // 0.05.
        pistonSpeed = (float) Math.clamp(getConfig().getDouble("piston-speed", 1.0), 0.05, 2.0);
        respectClaimBorders = getConfig().getBoolean("respect-claim-borders", true);
        whitelistOn = getConfig().getBoolean("whitelist-on", false);
        blacklistOn = getConfig().getBoolean("blacklist-on", true);
        // These sets back isWhitelisted and isBlacklisted; entries that fail to parse are dropped
        // with no message.
        whitelist = parseBlockIds(getConfig().getStringList("whitelist"));
        blacklist = parseBlockIds(getConfig().getStringList("blacklist"));
    }

    private Set<Identifier> parseBlockIds(List<String> rawList) {
        var ids = new HashSet<Identifier>();
        for (String entry : rawList) {
            if (entry == null || entry.isBlank()) continue;
            // Trimmed and lowercased like the add command, so " Minecraft:Stone " and
            // minecraft:stone give one identifier, which the set collapses; registry membership is
            // not checked, so a well-formed unknown id is kept.
            Identifier id = Identifier.tryParse(entry.trim().toLowerCase());
            if (id != null) {
                ids.add(id);
            }
        }
        // An immutable copy, so the cached set cannot change between loads.
        return Set.copyOf(ids);
    }

    public static ExtensivePistons getInstance() {
        return instance;
    }

    public static boolean isPushableTileEntities() {
        return pushableTileEntities;
    }

    public static int getPushLimit() {
        return pushLimit;
    }

    public static int getMaxTileEntitiesPerPush() {
        return maxTileEntitiesPerPush;
    }

    public static boolean isDisableQc() {
        return disableQc;
    }

    public static boolean isSpitBlock() {
        return spitBlock;
    }

    public static float getPistonSpeed() {
        return pistonSpeed;
    }

    public static boolean isRespectClaimBorders() {
        return respectClaimBorders;
    }

    public static boolean isWhitelisted(Block block) {
        // Returns false while the whitelist is off, even for listed blocks; otherwise the block's
        // registry key is looked up in the cached set.
        if (!whitelistOn) return false;
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        return whitelist.contains(key);
    }

    public static boolean isBlacklisted(Block block) {
        // Same gate as isWhitelisted, but blacklist-on falls back to true when the key is missing.
        if (!blacklistOn) return false;
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        return blacklist.contains(key);
    }
}
