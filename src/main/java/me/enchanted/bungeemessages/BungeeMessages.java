package me.enchanted.bungeemessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import me.enchanted.bungeemessages.commands.BungeeMessagesCommand;
import me.enchanted.bungeemessages.commands.MessageCommand;
import me.enchanted.bungeemessages.commands.ReplyCommand;
import me.enchanted.bungeemessages.listeners.PlayerListener;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin's main class: writes the default config.yml, holds the config in memory and registers
 * the commands and the listener.
 */
public class BungeeMessages extends Plugin {

    public static BungeeMessages instance;

    private Configuration config;

    @Override
    public void onEnable() {
        // Set first: the commands, the listener and Messages read it when they are created.
        instance = this;

        File file = new File(getDataFolder(), "config.yml");
        try {
            if (!file.exists()) {
                getDataFolder().mkdirs();
                try (InputStream in = getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            loadConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }

        getProxy().getPluginManager().registerCommand(this, new BungeeMessagesCommand());
        getProxy().getPluginManager().registerCommand(this, new MessageCommand());
        getProxy().getPluginManager().registerCommand(this, new ReplyCommand());
        getProxy().getPluginManager().registerListener(this, new PlayerListener());
    }

    /** Reads config.yml from the data folder into the config in memory. */
    public void loadConfig() throws IOException {
        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
    }

    public Configuration getConfig() {
        return config;
    }

}
