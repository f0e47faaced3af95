package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's Player: a player of the console server, who prints each message he is
 * sent after his name, and whose permissions come from his attachments alone.
 */
public class Player implements CommandSender {

    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    private final List<PermissionAttachment> attachments = new ArrayList<>();

    public Player(String name, UUID uuid, PrintStream out) {
        this.name = name;
        this.uuid = uuid;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    @Override
    public void sendMessage(String message) {
        out.println(name + ": " + message);
    }

    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    /** As on the host, null is refused. */
    public void removeAttachment(PermissionAttachment attachment) {
        if (attachment == null)
            throw new IllegalArgumentException("Attachment cannot be null");
        attachments.remove(attachment);
    }

    /** Set true: yes; set false or unset: no. A later attachment overrides an earlier one. */
    @Override
    public boolean hasPermission(String name) {
        Boolean value = null;
        for (PermissionAttachment attachment : attachments)
            value = attachment.getPermissions().getOrDefault(name.toLowerCase(), value);
        return Boolean.TRUE.equals(value);
    }

}
