package server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Stand-in for the host: a console server that loads one plug-in and does the server's part for
 * it. Its lines: join NAME, quit NAME, kick NAME, as NAME LINE (that player types LINE), stop;
 * any other line is typed by the console. Each message is printed after its receiver's name.
 */
public class ConsoleServer {

    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Set<String> commands = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("console: " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private HttpServer profileService;

    /** Loads the plug-in from its jar, or a folder of its classes, without enabling it. */
    public ConsoleServer(File folder, File pluginFile, PrintStream out) throws Exception {
        this.out = out;
        if (System.getProperty(ProfileService.PROPERTY) == null)
            profileService = ProfileService.start();
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        for (String command : description.getConfigurationSection("commands").getKeys(false)) {
            commands.add(command);
            commands.addAll(description.getStringList("commands." + command + ".aliases"));
        }
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.setDataFolder(new File(folder, "plugins/" + description.getString("name")));
    }

    /** The UUID an offline-mode server gives a player of that name. */
    static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void enable() {
        plugin.onEnable();
    }

    /** Handles one line other than stop, and waits for the tasks it started. */
    public void run(String line) throws Exception {
        String[] words = line.split(" ", 3);
        Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join":
                player = new Player(words[1], offlineUUID(words[1]), out);
                Bukkit.getOnlinePlayers().add(player);
                Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
                break;
            case "kick":
                Bukkit.getPluginManager().callEvent(new PlayerKickEvent(player));
                // A kicked player then quits.
            case "quit":
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                Bukkit.getOnlinePlayers().remove(player);
                break;
            case "as":
                dispatch(player, words[2]);
                break;
            default:
                dispatch(console, line);
        }
        BukkitRunnable.awaitTasks();
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        if (commands.contains(words[0].toLowerCase()))
            plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        else
            sender.sendMessage("Unknown command");
    }

    /** Disables the plug-in, lets everyone go and stops the profile service it started. */
    public void stop() {
        Bukkit.getPluginManager().disablePlugin(plugin);
        Bukkit.getOnlinePlayers().clear();
        if (profileService != null) {
            profileService.stop(0);
            System.clearProperty(ProfileService.PROPERTY);
        }
    }

    /** Starts with the plug-in jar named first on the command line, in the current folder. */
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), new File(args[0]), System.out);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

}
