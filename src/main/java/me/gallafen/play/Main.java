/*
 * Connects the permission file store (Config) to live per-player attachments (PermissionsManager)
 * and handles the add, remove, list and test subcommands. Config must be built first, because the
 * PermissionsManager constructor loads every online player through getConfigManager(). Joining
 * loads a player's attachment; quitting or being kicked unloads it. Each subcommand checks its own
 * permission and argument count, reads or edits the file, and mirrors changes onto online players.
 * Lookups for offline players resolve the UUID on an async task and reply from there, using
 * config.yml messages with %1, %2 placeholders.
 */
package me.gallafen.play;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

    private Config configManager;
    private PermissionsManager permissionsManager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when none exists yet, so edited messages are kept.
        saveResource("config.yml", false);
        configManager = new Config(this);
        permissionsManager = new PermissionsManager(this);
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // Detaches each online player's attachment so none outlive the plugin.
        permissionsManager.unloadForAll();
    }

    public Config getConfigManager() {
        return configManager;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        permissionsManager.load(e.getPlayer());
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        permissionsManager.unload(e.getPlayer());
    }

    /**
     * MONITOR with ignoreCancelled means the attachment is dropped only for kicks that actually go
     * through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent e){
        permissionsManager.unload(e.getPlayer());
    }

    @Override
    public boolean onCommand(final CommandSender s, Command cmd, final String label, final String[] args) {

        // No arguments, or an unknown subcommand, falls through to the help text at the end.
        if (args.length != 0) {
            // args >= 1
            if (args[0].equalsIgnoreCase("add")) {
                if (!s.hasPermission("simpleperms.add")) {
                    s.sendMessage(getLanguageString("errors.no-perm"));
                    return true;
                }
                if (args.length < 3) {
                    s.sendMessage(getLanguageString("invalid-syntax.add", label));
                    return true;
                }

                // push to config
                String key = args[1];
                if (key == null) {
                    s.sendMessage(getLanguageString("errors.unknown"));
                    return true;
                }

                // A global entry is applied at once to every online player, because each
                // attachment received the globals when it was loaded.
                if (key.equals("*")) {
                    configManager.addGlobalPermission(args[2]);
                    for (Player p2 : Bukkit.getOnlinePlayers()){
                        permissionsManager.addPermission(p2, args[2]);
                    }
                } else {
                    // The key is stored exactly as typed, so a name key stays a name key until
                    // getPermissions moves it under the UUID.
                    configManager.addPermission(key, args[2]);
                    // add to player if they are online
                    Player p2 = getPlayer(key);
                    if (p2 != null && p2.isOnline())
                        permissionsManager.addPermission(p2, args[2]);
                }

                s.sendMessage(getLanguageString("success.add", args[2], key));
                return true;

            } else if (args[0].equalsIgnoreCase("remove")) {
                if (!s.hasPermission("simpleperms.remove")) {
                    s.sendMessage(getLanguageString("errors.no-perm"));
                    return true;
                }

                if (args.length < 3) {
                    s.sendMessage(getLanguageString("invalid-syntax.remove", label));
                    return true;
                }

                // push to config
                String key = args[1];
                if (key == null) {
                    s.sendMessage(getLanguageString("errors.unknown"));
                    return true;
                }
                if (key.equals("*")){
                    if (configManager.removeGlobalPermission(args[2])){
                        for (Player pl : Bukkit.getOnlinePlayers()) {
                            permissionsManager.removePermission(pl, args[2]);
                        }
                        s.sendMessage(getLanguageString("success.remove", args[2], key));
                    } else {
                        s.sendMessage(getLanguageString("errors.remove-no-perm", key, args[2]));
                    }
                } else {

                    // remove if a player has has the perm
                    if (configManager.removePermission(key, args[2])) {

                        s.sendMessage(getLanguageString("success.remove", args[2], key));

                        Player p2 = getPlayer(key);
                        if (p2 != null && p2.isOnline()) {
                            permissionsManager.removePermission(p2, args[2]);
                        }
                    } else {

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // not cached with uuids
                                try {
                                    if (configManager.removePermission(UUIDFetcher.getUUIDOf(args[1]).toString(), args[2])) {

                                        s.sendMessage(getLanguageString("success.remove", args[2], key));

                                        Player p2 = Bukkit.getPlayer(key);
                                        if (p2 != null && p2.isOnline()) {
                                            permissionsManager.removePermission(p2, args[2]);
                                        }
                                    } else
                                        s.sendMessage(getLanguageString("errors.remove-no-perm", key, args[2]));
                                } catch (Exception e) {
                                    // Any failure of the lookup or removal, including an unknown
                                    // name, is reported with errors.mojang.
                                    s.sendMessage(getLanguageString("errors.mojang", args[1]));
                                }
                            }
                        }.runTaskAsynchronously(this);
                    }
                }
                return true;

            } else if (args[0].equalsIgnoreCase("list")) {
                if (!s.hasPermission("simpleperms.list")) {
                    s.sendMessage(getLanguageString("errors.no-perm"));
                    return true;
                }
                if (args.length < 2) {
                    s.sendMessage(getLanguageString("invalid-syntax.list", label));
                    return true;
                }

                // Acknowledge the command
                s.sendMessage(getLanguageString("success.list", args[1]));

                // Global perms part
                if (args[1].equals("*")){
                    List<String> perms = configManager.getGlobalPermissions();
                    for (String perm : perms) {
                        s.sendMessage(getLanguageString("list.item", perm));
                    }
                    if (perms.size() == 0)
                        s.sendMessage(getLanguageString("list.empty"));
                } else {
                    // Player lookup part
                    Player p2 = Bukkit.getPlayer(args[1]);
                    if (p2 != null && p2.isOnline()) {
                        // An online player's list comes from the attachment, so it includes the
                        // global entries. A false value prints with a leading "-", the same form
                        // in which negations are stored.
                        Set<Map.Entry<String, Boolean>> perms = permissionsManager.getAtt(p2).getPermissions().entrySet();
                        for (Map.Entry<String, Boolean> entry : perms) {
                            s.sendMessage(getLanguageString("list.item", (entry.getValue() ? "" : "-") + entry.getKey()));
                        }
                        if (perms.size() == 0)
                            s.sendMessage(getLanguageString("list.empty"));
                    } else {
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // parse the uuid
                                String name = null;
                                // The argument is parsed as a UUID first. Only if that fails is it
                                // treated as a name and looked up, so name stays null for a UUID
                                // and getPermissions skips the name key.
                                UUID uuid = null;
                                try {
                                    uuid = UUID.fromString(args[1]);
                                } catch (IllegalArgumentException ex) {
                                    // try to get it from mojang
                                    try {
                                        uuid = UUIDFetcher.getUUIDOf(args[1]);
                                        name = args[1];
                                    } catch (Exception e) {
                                        s.sendMessage(getLanguageString("errors.mojang", args[1]));
                                        return;
                                    }
                                }

                                // This read also moves a name key under the UUID key and saves, so
                                // listing an offline player can change the file.
                                List<String> perms = configManager.getPermissions(name, uuid);
                                for (String perm : perms) {
                                    s.sendMessage(getLanguageString("list.item", perm));
                                }
                                if (perms.size() == 0)
                                    s.sendMessage(getLanguageString("list.empty"));
                            }
                        }.runTaskAsynchronously(this);
                    }
                }
                return true;
            } else if (args[0].equalsIgnoreCase("test")) {
                if (!s.hasPermission("simpleperms.test")) {
                    s.sendMessage(getLanguageString("errors.no-perm"));
                    return true;
                }

                if (args.length < 3) {
                    s.sendMessage(getLanguageString("invalid-syntax.test", label));
                    return true;
                }

                // Global perms part
                if (args[1].equals("*")){
                    // Checks only the stored global list, ignoring case.
                    if (configManager.containsEqualsIgnoreCase(configManager.getGlobalPermissions(), args[2]))
                        s.sendMessage(getLanguageString("success.test-yes", args[1], args[2]));
                    else
                        s.sendMessage(getLanguageString("success.test-no", args[1], args[2]));
                } else {
                    // Player lookup part
                    Player p2 = Bukkit.getPlayer(args[1]);
                    if (p2 != null && p2.isOnline()) {
                        // For an online player this asks the server, so the answer also counts
                        // sources outside this plugin, such as server defaults.
                        if (p2.hasPermission(args[2]))
                            s.sendMessage(getLanguageString("success.test-yes", p2.getName(), args[2]));
                        else
                            s.sendMessage(getLanguageString("success.test-no", p2.getName(), args[2]));
                    } else {
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // parse the uuid
                                String name = null;
                                UUID uuid = null;
                                try {
                                    uuid = UUID.fromString(args[1]);
                                } catch (IllegalArgumentException ex) {
                                    // try to get it from mojang
                                    try {
                                        uuid = UUIDFetcher.getUUIDOf(args[1]);
                                        name = args[1];
                                    } catch (Exception e) {
                                        s.sendMessage(getLanguageString("errors.mojang", args[1]));
                                        return;
                                    }
                                }

                                // Offline players are checked against the stored strings plus the
                                // global list, ignoring case. A stored "-fly" does not match
                                // "fly", so a negation answers test-no. Like list, this lookup can
                                // migrate a name key and save.
                                List<String> perms = configManager.getPermissions(name, uuid);
                                for (String perm : perms) {
                                    if (perm.equalsIgnoreCase(args[2])) {
                                        s.sendMessage(getLanguageString("success.test-yes", args[1], args[2]));
                                        return;
                                    }
                                }
                                s.sendMessage(getLanguageString("success.test-no", args[1], args[2]));
                            }
                        }.runTaskAsynchronously(this);

                    }
                }
                return true;
            }
        }

        // Show the help menu on default, or if something wasnt correct;
        for (String msg : getConfig().getStringList("help-message"))
            s.sendMessage(ChatColor.translateAlternateColorCodes('&', msg).replace("%1", label));

        return true;
    }

    /**
     * The online player of that name, else of that UUID string, else null.
     */
    private Player getPlayer(String key) {
        // A key that is neither an online name nor a UUID string makes UUID.fromString throw,
        // which is caught below.
        try {
            Player p = Bukkit.getPlayer(key);
            return p != null ? p : Bukkit.getPlayer(UUID.fromString(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Translates '&' colour codes, then replaces %1, %2 and so on with args in order. Example:
     * "Added %1 to %2" with ("fly", "Al") becomes "Added fly to Al".
     */
    private String getLanguageString(String path, Object... args) {
        String message = ChatColor.translateAlternateColorCodes('&', getConfig().getString(path));

        for (int i = 0; i < args.length; i++)
            message = message.replace("%" + (i + 1), args[i].toString());

        return message;
    }

}
