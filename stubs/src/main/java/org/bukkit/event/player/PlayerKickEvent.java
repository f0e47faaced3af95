package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's PlayerKickEvent.
 */
public class PlayerKickEvent extends PlayerEvent {

    /**
     * Takes only the player; Bukkit's also takes a kick reason and leave message.
     */
    public PlayerKickEvent(Player player) {
        super(player);
    }

}
