package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's PermissionAttachment: nodes set true or false, their names kept in lower
 * case as the server keeps them.
 */
public class PermissionAttachment {

    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public void unsetPermission(String name) {
        permissions.remove(name.toLowerCase());
    }

    public Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

}
