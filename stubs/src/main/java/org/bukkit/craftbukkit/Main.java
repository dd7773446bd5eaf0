// Stand-in of the Paper server's start: it loads the plug-in named by plugin.yml with the data
// folder plugins/<name>/, enables it, and runs the lines typed in the console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.incendo.cloud.paper.PaperCommandManager;
import org.yaml.snakeyaml.Yaml;

public final class Main {

    /** Each root command name or alias with the manager that runs it. */
    private static final Map<String, PaperCommandManager<?>> COMMANDS = new HashMap<>();

    /** The console, which holds every permission. */
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private Main() {
    }

    public static void registerCommand(String label, PaperCommandManager<?> manager) {
        COMMANDS.put(label.toLowerCase(Locale.ROOT), manager);
    }

    public static JavaPlugin enable() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(Path.of("plugins", (String) description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    private static PaperCommandManager<?> manager(String line) {
        return COMMANDS.get(line.split(" ", 2)[0].toLowerCase(Locale.ROOT));
    }

    public static void dispatch(CommandSender sender, String line) {
        PaperCommandManager<?> manager = manager(line);
        if (manager == null) {
            sender.sendMessage("Unknown command: " + line);
        } else {
            manager.execute(sender, line);
        }
    }

    public static List<String> complete(CommandSender sender, String line) {
        PaperCommandManager<?> manager = manager(line);
        return manager == null ? List.of() : manager.complete(sender, line);
    }

    /** Reads console lines; a line ending in a tab prints the completions of the rest; stop ends. */
    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = enable();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
            if (line.endsWith("\t")) {
                complete(CONSOLE, line.substring(0, line.length() - 1)).forEach(System.out::println);
            } else if (!line.isBlank()) {
                dispatch(CONSOLE, line.strip());
            }
        }
        plugin.onDisable();
    }
}
