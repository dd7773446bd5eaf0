/*
 * Each test restarts the plug-in from its defaults: startServer deletes config.yml before
 * Main.enable, and run gathers every reply a dispatched line sends to one sender, joined with
 * newlines.
 */
package com.talmemex.extensivePistons;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.BeforeEach;

/** Starts the plug-in on the stand-in server with the default config.yml, and types lines as a sender. */
abstract class ServerTestBase {

    static final Path CONFIG = Path.of("plugins/ExtensivePistons/config.yml");

    final List<String> messages = new ArrayList<>();
    boolean admin = true;
    final CommandSender sender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission check gets the same answer, so setting admin to false refuses any
            // command that checks one.
            return admin;
        }
    };

    @BeforeEach
    void startServer() throws Exception {
        Files.deleteIfExists(CONFIG);
        Main.enable();
    }

    String run(String line) {
        messages.clear();
        Main.dispatch(sender, line);
        return String.join("\n", messages);
    }
}
