// Stand-in of the server's Container: a block entity holding items.
package net.minecraft.world;

public interface Container {

    void clearContent();
}
