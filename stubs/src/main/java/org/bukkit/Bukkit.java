package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's static entry point: the online players and the plugin manager of the
 * console server.
 */
public final class Bukkit {

    private static final List<Player> players = new ArrayList<>();
    private static final PluginManager pluginManager = new PluginManager();

    private Bukkit() {
    }

    /** The live list: the console server adds a player who joins and removes one who quits. */
    public static Collection<Player> getOnlinePlayers() {
        return players;
    }

    /** The online player of that name, case ignored, else null. */
    public static Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name))
                return player;
        }
        return null;
    }

    /** The online player with that UUID, else null. */
    public static Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id))
                return player;
        }
        return null;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

}
