// Stand-in of Bukkit's Event.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {

    /** Paper's: passes the event to the listeners; false when one of them cancelled it. */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable && cancellable.isCancelled());
    }
}
