// Stand-in of cloud-paper's PaperCommandManager: a cloud command manager whose root commands the
// stand-in server runs and completes, in place of Paper's Brigadier tree.
package org.incendo.cloud.paper;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;
import org.bukkit.plugin.Plugin;
import org.incendo.cloud.CommandManager;
import org.incendo.cloud.SenderMapper;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.internal.CommandRegistrationHandler;
import org.incendo.cloud.suggestion.Suggestion;

public class PaperCommandManager<C> extends CommandManager<C> {

    private final SenderMapper<CommandSourceStack, C> senderMapper;

    private PaperCommandManager(ExecutionCoordinator<C> coordinator, SenderMapper<CommandSourceStack, C> senderMapper) {
        super(coordinator, CommandRegistrationHandler.nullCommandRegistrationHandler());
        this.senderMapper = senderMapper;
        // Each root name and alias is handed to the server.
        commandRegistrationHandler(command -> {
            command.rootComponent().aliases().forEach(label -> Main.registerCommand(label, this));
            return true;
        });
        registerDefaultExceptionHandlers(
                failure -> sender(failure.first().sender())
                        .sendMessage(failure.first().formatCaption(failure.second(), failure.third())),
                failure -> new IllegalStateException(failure.first(), failure.second()).printStackTrace());
    }

    public static <C> Builder<C> builder(SenderMapper<CommandSourceStack, C> senderMapper) {
        return new Builder<>(senderMapper);
    }

    private CommandSender sender(C sender) {
        return senderMapper.reverse(sender).getSender();
    }

    @Override
    public boolean hasPermission(C sender, String permission) {
        return permission.isEmpty() || sender(sender).hasPermission(permission);
    }

    /** Runs a typed line; a failure has already been answered to the sender. */
    public void execute(CommandSender sender, String line) {
        commandExecutor().executeCommand(senderMapper.map(() -> sender), line);
    }

    public List<String> complete(CommandSender sender, String line) {
        return suggestionFactory().suggestImmediately(senderMapper.map(() -> sender), line).list().stream()
                .map(Suggestion::suggestion).toList();
    }

    public record Builder<C>(SenderMapper<CommandSourceStack, C> senderMapper) {

        public CoordinatedBuilder<C> executionCoordinator(ExecutionCoordinator<C> coordinator) {
            return new CoordinatedBuilder<>(senderMapper, coordinator);
        }
    }

    public record CoordinatedBuilder<C>(SenderMapper<CommandSourceStack, C> senderMapper, ExecutionCoordinator<C> coordinator) {

        public PaperCommandManager<C> buildOnEnable(Plugin plugin) {
            // The plugin argument goes unused here, whereas the real builder ties command
            // registration to that plugin.
            return new PaperCommandManager<>(coordinator, senderMapper);
        }
    }
}
