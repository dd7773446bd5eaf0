// Stand-in of the server's ScheduledTickAccess, which Level implements.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
