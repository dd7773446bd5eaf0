// Stand-in of Bukkit's Inventory: who has it open.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {

    List<HumanEntity> getViewers();
}
