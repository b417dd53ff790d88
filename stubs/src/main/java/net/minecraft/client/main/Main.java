// Stand-in for Minecraft's client main (net.minecraft.client.main.Main): starts the game with its mods, then takes one action a line from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Echoes each action as {@code > action}, then the tagged lines it produced (see {@link ConsoleGame}). A line that is
 * no action is answered with {@code [error] ...} and the game goes on. Exits 0 on {@code quit} or the end of the
 * input; an exception from the game or a mod crashes it (exit 1), as the game would.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        try {
            ConsoleGame game = ConsoleGame.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    game.act(line);
                } catch (ConsoleGame.BadAction e) {
                    System.out.println("[error] " + e.getMessage());
                }
            }
            game.act("quit");
        } catch (Throwable t) {
            System.err.println("The game crashed:");
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
