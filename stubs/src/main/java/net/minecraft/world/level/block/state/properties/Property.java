// Stand-in of the server's block state properties; each instance is one property.
package net.minecraft.world.level.block.state.properties;

public final class Property<T> {
}
