/*
 * Holds one PermissionAttachment per loaded player and turns stored permission strings into live
 * server permissions. load creates the attachment and fills it from Config.getPermissions, so it
 * must run before getAtt, addPermission or removePermission for that player. unload detaches the
 * attachment and forgets it. A leading "-" marks a negation, so "-fly.use" sets fly.use to false.
 */
package me.gallafen.play;

import com.google.common.collect.Maps;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class PermissionsManager {

    private final Main plugin;
    /**
     * Keyed by Player; filled in load and emptied in unload.
     */
    private HashMap<Player, PermissionAttachment> perms = Maps.newHashMap();
    public PermissionsManager(Main plugin) {
        this.plugin = plugin;
        // Covers players already online when the plugin enables, who get no join event.
        loadForAll();
    }

    public void loadForAll() {
        for (Player p : Bukkit.getOnlinePlayers())
            load(p);
    }

    public void load(Player p) {
        PermissionAttachment att = p.addAttachment(plugin);
        perms.put(p, att);

        for (String perm : plugin.getConfigManager().getPermissions(p)) {
            addPermission(p, perm);
        }
    }

    public PermissionAttachment getAtt(Player p) {
        return perms.get(p);
    }

    public void addPermission(Player p, String perm) {
        PermissionAttachment att = getAtt(p);
        // Setting false, rather than leaving the node unset, lets a negation override a grant from
        // elsewhere.
        if (perm.startsWith("-"))
            att.setPermission(perm.substring(1), false);
        else
            att.setPermission(perm, true);
    }

    /**
     * "-fly.use" unsets fly.use, as addPermission stored it without the "-".
     */
    public void removePermission(Player p, String perm){
        PermissionAttachment att = getAtt(p);
        att.unsetPermission(perm.startsWith("-") ? perm.substring(1) : perm);
    }

    public void unloadForAll() {
        for (Player p : Bukkit.getOnlinePlayers())
            unload(p);
    }

    /**
     * Removes the attachment from the map and from the player. A player with no attachment, such
     * as one unloaded twice, is skipped.
     */
    public void unload(Player p) {
        try {
            p.removeAttachment(perms.remove(p));
        } catch (NullPointerException | IllegalArgumentException e) {
        }
    }

}
