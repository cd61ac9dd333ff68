/*
 * End-to-end tests that run the proxy jar built under stubs as a separate JVM. Each run copies the
 * built plugin jar into a fresh plugins folder, types console and player lines into the proxy, and
 * compares the lines it prints. run sends every line and then closes the proxy's standard input,
 * which ends its read loop so the process exits. Only then are the remaining lines collected and
 * the exit code checked for 0. config() reads the config.yml that the plugin wrote into its data
 * folder, so a test can check saved changes as well as messages.
 */
package me.enchanted.bungeemessages;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in proxy of stubs/ on a fresh plugins folder holding the built plugin jar. */
class BungeeMessagesIT {

    /**
     * Printed lines begin with the receiver's name in brackets, and § starts each colour code.
     */
    private static final String NO_ONE = "[Alice] §cYou have no one to reply to.";
    private static final String NO_VARIABLE = "[CONSOLE] §cThe config has no such variable.";

    @TempDir
    Path plugins;

    /** Types the console lines into the proxy and returns the lines it printed. */
    private List<String> run(String... lines) throws Exception {
        return run(null, lines);
    }

    /** As above; when the first line has been answered, the config file is given the text that edit makes of it. */
    private List<String> run(UnaryOperator<String> edit, String... lines) throws Exception {
        // The plugin jar must be built before these tests run; if it is missing, the copy throws
        // and the test fails.
        Files.copy(Path.of("target/BungeeMessages.jar"), plugins.resolve("BungeeMessages.jar"));
        // The proxy runs on the same Java as the tests. Its stderr is discarded, so only lines it
        // prints on stdout reach out.
        Process proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "stubs/target/BungeeCord.jar", plugins.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(proxy.getInputStream(), UTF_8));
        List<String> out = new ArrayList<>();
        try (Writer in = new OutputStreamWriter(proxy.getOutputStream(), UTF_8)) {
            // With an edit, the first line is sent alone and exactly one reply line is read before
            // the file is rewritten. By then the plugin has enabled and written config.yml, so the
            // edit is not overwritten. That first command must print exactly one line.
            if (edit != null) {
                in.write(lines[0] + "\n");
                in.flush();
                out.add(reader.readLine());
                Files.writeString(plugins.resolve("BungeeMessages/config.yml"), edit.apply(config()));
                lines = Arrays.copyOfRange(lines, 1, lines.length);
            }
            // Closing the writer at the end of this block ends the proxy's stdin. The proxy
            // handles the lines in order and then exits.
            in.write(String.join("\n", lines) + "\n");
        }
        // Reads until the stream ends, which happens when the proxy exits.
        reader.lines().forEach(out::add);
        assertEquals(0, proxy.waitFor());
        return out;
    }

    private String config() throws Exception {
        return Files.readString(plugins.resolve("BungeeMessages/config.yml"));
    }

    @Test
    void loadsWithDefaultConfigAndAnswersBm() throws Exception {
        List<String> out = run("bm");
        // config.yml exists only because onEnable copied the default out of the jar.
        assertTrue(config().contains("reply-symbol-enabled: 'true'"));
        assertEquals("[CONSOLE] §c-- Commands --", out.get(0));
        // The header line plus five more.
        assertEquals(6, out.size());
    }

    @Test
    void messageReachesSenderAndTarget() throws Exception {
        // The lowercase bob still reaches Bob. Both expected lines keep a trailing space after the
        // text.
        assertEquals(List.of("[Alice] §7To §bBob§7: §fhi there ", "[Bob] §7From §bAlice§7: §fhi there "),
                run("join Alice", "join Bob", "Alice: /msg bob hi there"));
    }

    @Test
    void replyGoesToLastPartner() throws Exception {
        // Bob's last partner is Carol, because her message came after Alice's. subList(4) skips
        // the To/From pairs of those two messages.
        List<String> out = run("join Alice", "join Bob", "join Carol", "Alice: /msg Bob hi", "Carol: /msg Bob hey", "Bob: /r back");
        assertEquals(List.of("[Bob] §7To §bCarol§7: §fback ", "[Carol] §7From §bBob§7: §fback "), out.subList(4, out.size()));
    }

    @Test
    void replySymbolRepliesInsteadOfChat() throws Exception {
        // subList(2) skips the pair from Alice's /msg. No [server] line follows, so the @ chat
        // never went on as chat. The text has no trailing space here, unlike /msg.
        List<String> out = run("join Alice", "join Bob", "Alice: /msg Bob hi", "Bob: @ yo");
        assertEquals(List.of("[Bob] §7To §bAlice§7: §fyo", "[Alice] §7From §bBob§7: §fyo"), out.subList(2, out.size()));
    }

    @Test
    void bmConfigListsShowsAndSets() throws Exception {
        List<String> out = run("bm config", "bm config reply-symbol", "bm config to-format &eTo %player%: %message%");
        // Only the start of the variable list is checked, and the whole line is given as the
        // failure message.
        assertTrue(out.get(0).startsWith("[CONSOLE] §7Variables: §fto-format, from-format, player-offline, "), out.get(0));
        assertEquals(List.of("[CONSOLE] §7reply-symbol: §f@", "[CONSOLE] §aVariable changed."),
                out.subList(1, out.size()));
        assertTrue(config().contains("to-format: '&eTo %player%: %message%'"));
    }

    @Test
    void usageAndOfflineTarget() throws Exception {
        assertEquals(List.of("[Alice] §cUsage: /msg <player> <message>", "[Alice] §cCarol is not online.", "[Alice] §cUsage: /r <message>"),
                run("join Alice", "Alice: /msg Bob", "Alice: /msg Carol hi", "Alice: /r"));
    }

    @Test
    void noOneToReplyByCommandOrSymbol() throws Exception {
        assertEquals(List.of(NO_ONE, NO_ONE), run("join Alice", "Alice: /r hi", "Alice: @ hi"));
    }

    @Test
    void replyToPartnerWhoQuit() throws Exception {
        List<String> out = run("join Alice", "join Bob", "Alice: /msg Bob hi", "quit Bob", "Alice: /r hi");
        // Bob's quit prints nothing, so only the answer to the reply remains.
        assertEquals(List.of("[Alice] §cBob is not online."), out.subList(2, out.size()));
    }

    @Test
    void colourCodesInTextOnlyWithPermission() throws Exception {
        // Only Alice holds BungeeMessages.messagecolor, so her &a becomes §a while Bob's &a stays
        // as typed.
        List<String> out = run("join Alice BungeeMessages.messagecolor", "join Bob", "Alice: /msg Bob &ahi", "Bob: /r &ayo");
        assertEquals("[Bob] §7From §bAlice§7: §f§ahi ", out.get(1));
        assertEquals("[Alice] §7From §bBob§7: §f&ayo ", out.get(3));
    }

    @Test
    void consoleMessageIgnoredAndBmNeedsAdmin() throws Exception {
        // The console's msg Bob hi prints nothing, and Bob, who holds no permissions, gets only
        // the no_permission key.
        assertEquals(List.of("[Bob] no_permission"), run("join Bob", "msg Bob hi", "Bob: /bm"));
    }

    @Test
    void bmConfigOnUnknownVariable() throws Exception {
        assertEquals(List.of(NO_VARIABLE, NO_VARIABLE), run("bm config nope", "bm config nope x"));
        // Setting an unknown variable must not add it to the file.
        assertFalse(config().contains("nope"));
    }

    @Test
    void reloadAppliesEditedFile() throws Exception {
        // The edit lands after bm config to-format has answered. The first /msg still uses the old
        // format, and only the one after bm reload shows §eTo. subList(1, 5) skips that first
        // answer.
        List<String> out = run(c -> c.replace("&7To &b", "&eTo "), "bm config to-format", "join Alice", "join Bob", "Alice: /msg Bob hi", "bm reload", "Alice: /msg Bob hi");
        assertEquals(List.of("[Alice] §7To §bBob§7: §fhi ", "[Bob] §7From §bAlice§7: §fhi ", "[CONSOLE] §aConfig reloaded.", "[Alice] §eTo Bob§7: §fhi "),
                out.subList(1, 5));
    }

    @Test
    void configSetTurnsReplySymbolOffAtOnce() throws Exception {
        List<String> out = run("join Alice", "join Bob", "Alice: /msg Bob hi", "bm config reply-symbol-enabled false", "Bob: @ yo");
        // After the set, the very next @ line goes on as chat and prints as a [server] line,
        // without a reload.
        assertEquals("[server] <Bob> @ yo", out.get(out.size() - 1));
    }
}
