// Stand-in of cloud-paper's Source: the sender of a cloud command on Paper.
package org.incendo.cloud.paper.util.sender;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.command.CommandSender;

public interface Source {

    CommandSourceStack stack();

    CommandSender source();
}
