package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command: the plug-in only receives it, so it holds nothing.
 */
public class Command {
}
