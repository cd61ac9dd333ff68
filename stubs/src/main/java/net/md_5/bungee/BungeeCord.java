/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It is not the proxy: it holds only
 * what the plugin and the API's own PluginManager call, and every other method throws
 * UnsupportedOperationException. main loads the plugins in the folder named by its first argument
 * through the real PluginManager, then reads console lines from standard input until it ends:
 *   join NAME [PERMISSION ...]  a player connects, holding those permissions
 *   quit NAME                   that player disconnects
 *   NAME: TEXT                  the player types TEXT in chat (a command when it starts with /)
 *   any other line              a command typed at the proxy's console, which holds every permission
 * Every message that a player or the console receives is printed as "[NAME] MESSAGE", and chat
 * that goes on to the backend server as "[server] <NAME> TEXT".
 */
package net.md_5.bungee;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, new boolean[]{true});
    private final File pluginsFolder;
    private final PluginManager pluginManager;

    private BungeeCord(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        this.pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            int colon = line.indexOf(": ");
            ProxiedPlayer p = colon > 0 ? proxy.getPlayer(line.substring(0, colon)) : null;
            if (words[0].equals("join")) {
                Set<String> perms = new HashSet<>(Arrays.asList(words).subList(2, words.length));
                proxy.players.put(words[1], proxy.sender(ProxiedPlayer.class, words[1], perms, new boolean[]{true}));
            } else if (words[0].equals("quit")) {
                proxy.players.remove(words[1]).disconnect("");
            } else if (p != null) {
                String text = line.substring(colon + 2);
                if (!proxy.pluginManager.callEvent(new ChatEvent(p, null, text)).isCancelled()
                        && !(text.startsWith("/") && proxy.pluginManager.dispatchCommand(p, text.substring(1)))) {
                    OUT.println("[server] <" + p.getName() + "> " + text);
                }
            } else if (!line.isBlank() && !proxy.pluginManager.dispatchCommand(proxy.console, line.trim())) {
                proxy.console.sendMessage(proxy.getTranslation("command_not_found"));
            }
        }
    }

    /** A player or the console; perms null holds every permission. disconnect turns it offline. */
    private <T> T sender(Class<T> type, String name, Set<String> perms, boolean[] connected) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, a) -> {
            switch (method.getName()) {
                case "getName": case "toString": return name;
                case "hasPermission": return perms == null || perms.contains(a[0]);
                case "isConnected": return connected[0];
                case "disconnect": connected[0] = false; return null;
                case "equals": return self == a[0];
                case "hashCode": return System.identityHashCode(self);
                case "sendMessage":
                    if (a[0] instanceof String) {
                        OUT.println("[" + name + "] " + a[0]);
                        return null;
                    }
                default: throw new UnsupportedOperationException(method.toString());
            }
        }));
    }

    private static UnsupportedOperationException no() {
        return new UnsupportedOperationException();
    }

    /**
     * Returns the key itself, whereas the real BungeeCord looks it up in its message bundle and
     * formats the args into it. That is why a denied or unknown command prints the bare key.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    /**
     * Always empty here, whereas the real proxy takes the disabled commands from its config file.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

    @Override public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[]{ProxyConfig.class}, (self, method, a) -> {
            // This is the only setting answered, with a fixed false; the real proxy reads it from
            // its config file, and every other getter here throws.
            if (method.getName().equals("isLogCommands")) return false;
            throw no();
        });
    }

    /**
     * From here on, every method throws, whereas the real proxy serves them.
     */
    @Override public String getName() { throw no(); }
    @Override public String getVersion() { throw no(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw no(); }
    @Override public Map<String, ServerInfo> getServers() { throw no(); }
    @Override public ServerInfo getServerInfo(String name) { throw no(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw no(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw no(); }
    @Override public ReconnectHandler getReconnectHandler() { throw no(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw no(); }
    @Override public void stop() { throw no(); }
    @Override public void stop(String reason) { throw no(); }
    @Override public void registerChannel(String channel) { throw no(); }
    @Override public void unregisterChannel(String channel) { throw no(); }
    @Override public Collection<String> getChannels() { throw no(); }
    @Override public String getGameVersion() { throw no(); }
    @Override public int getProtocolVersion() { throw no(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw no(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw no(); }
    @Override public TaskScheduler getScheduler() { throw no(); }
    @Override public int getOnlineCount() { throw no(); }
    @Override public void broadcast(String message) { throw no(); }
    @Override public void broadcast(BaseComponent... message) { throw no(); }
    @Override public void broadcast(BaseComponent message) { throw no(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw no(); }
    @Override public Title createTitle() { throw no(); }
    @Override public Unsafe unsafe() { throw no(); }
}
