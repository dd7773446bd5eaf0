// Stand-in of CraftBukkit's CraftWorld: an overworld whose spawn is at x=0, z=0.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.World;

public final class CraftWorld implements World {

    @Override
    public Environment getEnvironment() {
        return Environment.NORMAL;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(0, 0);
    }
}
