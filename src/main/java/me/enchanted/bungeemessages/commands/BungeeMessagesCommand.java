/*
 * Handles the admin command bungeemessages (alias bm), which shows help, reloads the config, and
 * lists, reads or changes config values. execute picks a branch by argument count and then by the
 * first argument, and falls back to help for anything it does not match. Reads go through
 * plugin.getConfig(), while a change is written both to config.yml in the data folder and to that
 * in-memory config. Each reply text is itself a config value, with & turned into the § color
 * prefix.
 */
package me.enchanted.bungeemessages.commands;

import java.io.File;
import java.io.IOException;

import me.enchanted.bungeemessages.BungeeMessages;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeMessagesCommand extends Command {

    /**
     * Read once when the command is built, so BungeeMessages.instance must already be set by then.
     */
    private BungeeMessages plugin = BungeeMessages.instance;

    public BungeeMessagesCommand() {
        // Requires the BungeeMessages.admin permission for the command and its bm alias.
        super("bungeemessages", "BungeeMessages.admin", new String[]{"bm"});
    }

    @Override
    public void execute(CommandSender sender, String args[]) {
        if (args.length == 0) {
            help(sender);
        } else if (args.length == 1) {
            if (args[0].equalsIgnoreCase("help")) {
                help(sender);
                return;
            }
            if (args[0].equalsIgnoreCase("reload")) {

                try {
                    // Reads config.yml from the data folder into plugin.getConfig(), so the reply
                    // below and every later command use what the file says now.
                    plugin.loadConfig();
                } catch (IOException e) {
                    // If the load fails, the sender gets no reply, only the printed stack trace.
                    e.printStackTrace();
                    return;
                }

                sender.sendMessage(plugin.getConfig().getString("config-reloaded").replace("&", "§"));
                return;
            }

            if (args[0].equalsIgnoreCase("config")) {

                // Lists the config's keys as one comma-separated string, which replaces
                // %variables%.
                String v = String.join(", ", plugin.getConfig().getKeys());

                sender.sendMessage(plugin.getConfig().getString("config-variables").replace("&", "§").replace("%variables%", v));

                return;
            }
            help(sender);
            return;
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("config")) {

                // Only keys already present can be shown or changed, checked against the in-memory
                // config.
                if (!plugin.getConfig().contains(args[1])) {
                    sender.sendMessage(plugin.getConfig().getString("doesnt-contain-variable").replace("&", "§"));
                    return;
                }

                // String.valueOf turns any stored type, such as a number or a list, into text.
                String value = String.valueOf(plugin.getConfig().get(args[1]));
                sender.sendMessage(plugin.getConfig().getString("config-variable").replace("&", "§").replace("%variable%", args[1]).replace("%value%", value));
                return;
            }
            help(sender);
            return;
        } else if (args.length >= 3) {

            if (args[0].equalsIgnoreCase("config")) {

                if (!plugin.getConfig().contains(args[1])) {
                    sender.sendMessage(plugin.getConfig().getString("doesnt-contain-variable").replace("&", "§"));
                    return;
                }

                try {

                    String msg = "";

                    // Words from the third one on are joined with spaces, so "/bm config
                    // reply-symbol @ now" stores "@ now", always as a String.
                    for (int i = 2; i != args.length; i++) {
                        msg += args[i] + " ";
                    }

                    msg = msg.trim();

                    // The file is loaded fresh instead of saving the in-memory config, so relative
                    // to the file on disk only this key changes.
                    Configuration c = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "config.yml"));

                    // Changed in the file on disk and in plugin.getConfig(), so it applies at once.
                    c.set(args[1], msg);

                    ConfigurationProvider.getProvider(YamlConfiguration.class).save(c, new File(plugin.getDataFolder(), "config.yml"));
                    plugin.getConfig().set(args[1], msg);

                    sender.sendMessage(plugin.getConfig().getString("config-changed").replace("&", "§"));

                    return;
                } catch (IOException e) {
                    // If the load or the save fails, the in-memory value is left as it was and the
                    // sender gets no reply.
                    e.printStackTrace();
                }
                return;
            }

            help(sender);
            return;
        }
    }


    public void help(CommandSender p) {
        p.sendMessage("§c-- Commands --");
        p.sendMessage("/bm help - Shows this help message");
        p.sendMessage("/bm reload - Reloads the config file");
        p.sendMessage("/bm config - Lists all variables in the config");
        p.sendMessage("/bm config (variable) - Shows the value of the variable");
        p.sendMessage("/bm config (variable) (input) - Change a variable in the config");
    }

}
