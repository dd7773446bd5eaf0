// Stand-in of the server's registry access, which the stand-in's saved data never needs.
package net.minecraft.core;

public interface RegistryAccess {

    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
