// Stand-in of cloud-paper's PaperSimpleSenderMapper: Paper's command source as a cloud Source.
package org.incendo.cloud.paper.util.sender;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.command.CommandSender;
import org.incendo.cloud.SenderMapper;

public final class PaperSimpleSenderMapper implements SenderMapper<CommandSourceStack, Source> {

    private record SimpleSource(CommandSourceStack stack) implements Source {

        @Override
        public CommandSender source() {
            return stack.getSender();
        }
    }

    public static PaperSimpleSenderMapper simpleSenderMapper() {
        return new PaperSimpleSenderMapper();
    }

    @Override
    public Source map(CommandSourceStack stack) {
        // Always one plain Source; cloud-paper picks a player, console or other subtype by sender.
        return new SimpleSource(stack);
    }

    @Override
    public CommandSourceStack reverse(Source source) {
        return source.stack();
    }
}
