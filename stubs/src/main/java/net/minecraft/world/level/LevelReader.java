// Stand-in of the server's LevelReader, which Level implements.
package net.minecraft.world.level;

public interface LevelReader {
}
