/*
 * Keeps permission lists in permissions.yml under keys that are player names, UUID strings, or "*"
 * for global entries. The constructor creates the file if needed and loads it into one
 * YamlConfiguration that every method shares. Each change is followed straight away by save(), so
 * the file tracks every edit. getPermissions also moves a name key's entries under the player's
 * UUID key before appending the global list to the result.
 */
package me.gallafen.play;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Config {

    private final Main plugin;
    private YamlConfiguration config;
    private File file;

    public Config(Main plugin) {
        this.plugin = plugin;
        file = new File(this.plugin.getDataFolder(), "permissions.yml");


        try {

            // An IOException from creating the file is printed and config stays unassigned.
            if (!file.exists())
                file.createNewFile();

            config = YamlConfiguration.loadConfiguration(file);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<String> getPermissions(Player p) {
        return getPermissions(p.getName(), p.getUniqueId());
    }

    /**
     * name may be null to skip the name key. The merged list is written back under the UUID and
     * saved, so a lookup also migrates a name key. Example: "Al" holds [a.b], the UUID holds [c.d]
     * and "*" holds [e.f]. The file then holds [a.b, c.d] under the UUID and the call returns
     * [a.b, c.d, e.f].
     */
    public List<String> getPermissions(String name, UUID uuid) {
        List<String> namePerms, uuidPerms, perms = Lists.newArrayList();

        // Special behavior when looking up by name
        if (name != null){
            // get the name perms
            if ((namePerms = config.getStringList(name)) != null) {
                // add to list
                perms.addAll(namePerms);
                // wipe them from config (they belong under a uuid, so at some point converting is mandatory) 
                config.set(name, null);
            }
        }

        if (uuid != null) {
            // get uuid perms and add them 
            if ((uuidPerms = config.getStringList(uuid.toString())) != null) {
                perms.addAll(uuidPerms);
            }
        }

        // save/update
        // A copy is stored, so the global entries appended below stay only under the "*" key and
        // are not copied into each player's list.
        config.set(uuid.toString(), Lists.newArrayList(perms));
        save();

        // Add global permissions
        perms.addAll(getGlobalPermissions());

        return perms;
    }

    public List<String> getGlobalPermissions() {
        List<String> perms = config.getStringList("*");
        if (perms == null)
            return Lists.newArrayList();
        return perms;
    }

    /**
     * Starts from the current entries only when the stored value is a list, then appends perm even
     * if already present, so adding "fly" twice stores it twice.
     */
    public void addPermission(String key, String perm) {
        List<String> perms = Lists.newArrayList();
        if (config.isList(key))
            perms.addAll(config.getStringList(key));

        perms.add(perm);

        config.set(key, perms);

        save();
    }

    public void addGlobalPermission(String perm){
        addPermission("*", perm);
    }

    /**
     * Removes only the first entry matching perm, ignoring case, and writes the edited list back
     * under "*". Nothing is saved when no entry matches.
     */
    public boolean removeGlobalPermission(String perm) {
        List<String> perms = getGlobalPermissions();
        for (int i = 0; i < perms.size(); i++) {
            String p = perms.get(i);
            if (p.equalsIgnoreCase(perm)) {
                perms.remove(i);
                config.set("*", perms);
                save();
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a copy of the key's list. The loop returns right after the remove, so the changed
     * copy is never iterated again.
     */
    public boolean removePermission(String key, String perm) {
        List<String> perms = Lists.newArrayList();
        if (config.getStringList(key) != null)
            perms.addAll(config.getStringList(key));

        for (String p : perms) {
            if (p.equalsIgnoreCase(perm)) {
                perms.remove(p);
                config.set(key, perms);
                save();
                return true;
            }
        }

        return false;
    }

    public boolean containsEqualsIgnoreCase(List<String> list, String str) {
        for (String p : list) {
            if (p.equalsIgnoreCase(str))
                return true;
        }

        return false;
    }

    /**
     * Writes the whole in-memory config to the file; errors are printed, not thrown.
     */
    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
