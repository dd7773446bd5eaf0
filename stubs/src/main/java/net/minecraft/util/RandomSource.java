// Stand-in of the server's RandomSource; no stand-in block shape is random.
package net.minecraft.util;

public interface RandomSource {
}
