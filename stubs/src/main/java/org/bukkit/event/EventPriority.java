package org.bukkit.event;

/**
 * Stand-in for Bukkit's EventPriority: the priorities the plug-in names.
 */
public enum EventPriority {
    NORMAL,
    MONITOR
}
