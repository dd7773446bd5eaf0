// Stand-in of Bukkit's HumanEntity: a player who can have an inventory open.
package org.bukkit.entity;

public interface HumanEntity {

    void closeInventory();
}
