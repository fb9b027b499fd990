// Stand-in for the Bukkit server's console (see README): it does the host's part so a person can run the plug-in.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/** Loads the plug-in, carries out each line of standard input until its end, then shuts the server down. */
public final class Console {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.load();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("Cannot do '" + line + "': " + e);
            }
        }
        server.shutdown();
    }

    public static void run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "" -> { }
            case "connect" -> server.connect(words[1], words.length > 2 && words[2].equals("op"));
            // Raises the death event without harming the player; a real Bukkit server fires it
            // only when a player dies.
            case "die" -> server.getPluginManager().callEvent(new PlayerDeathEvent(player(server, words[1])));
            case "quit" -> server.quit(player(server, words[1]));
            // Passes seconds times 20 as the tick count, so wait 3 gives 60; a real Bukkit server
            // advances ticks by itself, about 20 a second.
            case "wait" -> server.tick(Integer.parseInt(words[1]) * 20);
            case "fall" -> {
                EntityDamageEvent event = new EntityDamageEvent(player(server, words[1]), EntityDamageEvent.DamageCause.FALL);
                server.getPluginManager().callEvent(event);
                server.print(words[1] + " fall damage " + (event.isCancelled() ? "cancelled" : "taken"));
            }
            case "tab" -> {
                String[] command = rest.substring(words[1].length()).trim().replaceFirst("^/", "").split(" ", -1);
                String[] args = Arrays.copyOfRange(command, 1, command.length);
                server.print(words[1] + " may complete: "
                        + server.getPluginCommand(command[0]).tabComplete(sender(server, words[1]), command[0], args));
            }
            default -> server.dispatchCommand(sender(server, words[0]), rest.replaceFirst("^/", ""));
        }
    }

    private static CommandSender sender(Server server, String name) {
        return name.equals("console") ? server.getConsoleSender() : player(server, name);
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }
}
