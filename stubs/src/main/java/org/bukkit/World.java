// Stand-in of Bukkit's World: its environment and spawn location.
package org.bukkit;

public interface World {

    Environment getEnvironment();

    Location getSpawnLocation();

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
