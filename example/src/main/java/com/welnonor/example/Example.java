package com.welnonor.example;

import com.welnonor.Dossier;
import com.welnonor.client.DossierClient;
import com.welnonor.item.ModItems;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;

/**
 * Plays the host's part in the stand-in of Minecraft and NeoForge (stubs/): loads the mod, starts
 * the integrated server, logs in Steve (an operator, as in single player) with the client on him,
 * then turns each line of standard input into an action and prints what reached the players and
 * the screen when it changed.
 *
 * <pre>
 * /...            a command typed in chat        say TEXT        plain chat
 * use             right-click the dossier        click TEXT      press the button or card whose label has TEXT
 * type TEXT       type into the focused field    key enter|esc|backspace|action
 * wait SECONDS    run server and client, 20 ticks a second
 * login NAME      logout NAME      as NAME LINE  (another player: a command or chat)
 *                 logout Steve takes the client out of the world until login Steve
 * screen          hud              print the open screen, or the HUD
 * </pre>
 */
public final class Example {
    /** The player the client plays. */
    private static final String SELF = "Steve";
    private final MinecraftServer server = new MinecraftServer();
    private final Minecraft mc = Minecraft.getInstance();
    private Screen shown;
    private List<String> shownText = List.of();

    private Example() throws ReflectiveOperationException {
        ModLoader.load(Dossier.class);
        server.start();
        join(server.login(SELF, 4));
    }

    /** The client plays this server player, who has the dossier in hand. */
    private void join(ServerPlayer self) {
        self.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPY_DOSSIER));
        mc.joinWorld(server, self);
    }

    public static void main(String[] args) throws Exception {
        Example example = new Example();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            example.run(line);
        }
        System.exit(0);
    }

    private void run(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        if (mc.player == null && (line.startsWith("/") || parts[0].equals("say") || parts[0].equals("use"))) {
            System.out.println("  ? " + SELF + " is logged out");
            return;
        }
        switch (parts[0]) {
            case "say" -> mc.getConnection().sendChat(rest);
            case "use" -> {
                ServerPlayer self = server.getPlayerList().getPlayer(mc.player.getUUID());
                self.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(self.level(), self, InteractionHand.MAIN_HAND);
            }
            case "click" -> click(rest);
            case "type" -> {
                if (mc.screen == null) System.out.println("  ? no screen is open");
                else rest.chars().forEach(c -> mc.screen.charTyped((char) c, 0));
            }
            case "key" -> mc.keyPress(switch (rest) {
                case "enter" -> 257;
                case "esc" -> 256;
                case "backspace" -> 259;
                default -> DossierClient.ACTION.getKey();
            });
            case "wait" -> {
                Screen last = mc.screen;
                for (int tick = 0; tick < Math.round(Double.parseDouble(rest) * 20); tick++) {
                    server.tickServer();
                    settle();
                    if (mc.screen != last) System.out.println("  (screen: " + name(last = mc.screen) + ")");
                }
            }
            case "login" -> {
                if (rest.equals(SELF) && mc.player == null) join(server.login(rest, 4));
                else server.login(rest, 0);
            }
            case "logout" -> {
                server.logout(player(rest));
                if (rest.equals(SELF)) mc.leaveWorld();
            }
            case "as" -> {
                String[] as = rest.split(" ", 2);
                if (as[1].startsWith("/")) player(as[0]).connection.handleChatCommand(as[1].substring(1));
                else player(as[0]).connection.handleChat(as[1]);
            }
            case "screen" -> print(mc.renderScreen());
            case "hud" -> print(mc.renderGui());
            default -> {
                if (line.startsWith("/")) mc.getConnection().sendCommand(line.substring(1));
                else System.out.println("  ? unknown input");
            }
        }
        settle();
        report();
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    /** Presses the first active widget whose label contains the text. */
    private void click(String text) {
        if (mc.screen == null) {
            System.out.println("  ? no screen is open");
            return;
        }
        for (AbstractWidget widget : mc.screen.children()) {
            if (widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                if (!widget.active) {
                    System.out.println("  ? \"" + widget.getMessage().getString() + "\" is disabled");
                    return;
                }
                mc.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
                return;
            }
        }
        System.out.println("  ? no button \"" + text + "\" on this screen");
    }

    /** Runs what the client tick and the packets queued, until both sides are idle. */
    private void settle() {
        do {
            mc.tick();
        } while (server.runAllTasks() | mc.runAllTasks());
    }

    private void report() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (String line : player.takeReceived()) System.out.println("  [" + player.getGameProfile().getName() + "] " + line);
        }
        if (mc.player != null) {
            for (String line : mc.player.takeShown()) System.out.println("  [client] " + line);
        }
        // A new screen, or new text on the same one (positions aside), is printed.
        List<String> lines = mc.renderScreen();
        List<String> text = lines.stream().map(l -> l.substring(10)).toList();
        if (mc.screen != shown || !text.equals(shownText)) {
            shown = mc.screen;
            shownText = text;
            System.out.println("  == screen: " + name(shown) + " ==");
            print(lines);
        }
    }

    private static String name(Screen screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    private static void print(List<String> lines) {
        for (String line : lines) System.out.println("    " + line);
    }
}
