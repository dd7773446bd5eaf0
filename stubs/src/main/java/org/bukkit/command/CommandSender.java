// Stand-in of Bukkit's CommandSender: the console or a player typing commands.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
