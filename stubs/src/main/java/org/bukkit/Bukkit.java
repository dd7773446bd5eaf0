// Stand-in of Bukkit's static server access: the spawn protection radius and the plug-in manager.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static final PluginManager PLUGIN_MANAGER = new PluginManager();
    private static int spawnRadius = 16;

    private Bukkit() {
    }

    public static int getSpawnRadius() {
        return spawnRadius;
    }

    public static void setSpawnRadius(int value) {
        spawnRadius = value;
    }

    public static PluginManager getPluginManager() {
        return PLUGIN_MANAGER;
    }
}
