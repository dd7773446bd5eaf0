// Stand-in of Bukkit's InventoryHolder: a block state with an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
