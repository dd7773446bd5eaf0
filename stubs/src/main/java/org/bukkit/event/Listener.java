// Stand-in of Bukkit's Listener: a plug-in's object holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
