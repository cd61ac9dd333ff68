/*
 * Delivers private messages between players and remembers each conversation partner, so either
 * side can reply. The static reply map is shared by every Messages instance, so the commands and
 * the chat listener see the same partners. sendMessage records the pair in both directions and
 * formats a line for each side, and reply looks up the partner and reuses sendMessage.
 */
package me.enchanted.bungeemessages.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.enchanted.bungeemessages.BungeeMessages;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Messages {

    private BungeeMessages plugin = BungeeMessages.instance;

    /**
     * Maps each player to their latest partner; a new conversation overwrites the old entry.
     */
    public static Map<ProxiedPlayer, ProxiedPlayer> reply = new ConcurrentHashMap<>();


    public void reply(ProxiedPlayer p, String message) {
        if (reply.containsKey(p)) {
            ProxiedPlayer replyTo = reply.get(p);
            sendMessage(p, replyTo, message);
        } else {
            p.sendMessage(plugin.getConfig().getString("no-one-to-reply").replace("&", "§"));
        }
    }


    public void sendMessage(ProxiedPlayer p, ProxiedPlayer replyTo, String message) {

        // Checked before the map is updated, so messaging an offline player keeps the earlier
        // partners.
        if (!replyTo.isConnected()) {
            p.sendMessage(plugin.getConfig().getString("player-offline").replace("&", "§").replace("%player%", replyTo.getName()));
            return;
        }

        reply.put(p, replyTo);
        reply.put(replyTo, p);

        String pMessage = "";
        String tMessage = "";

        // With this permission, & in the player's text becomes a color code; without it the text
        // goes in as typed, because the format's & signs are replaced before %message% is filled
        // in.
        if (p.hasPermission("BungeeMessages.messagecolor")) {
            pMessage = plugin.getConfig().getString("to-format").replace("&", "§").replace("%player%", replyTo.getName()).replace("%message%", message.replace("&", "§"));
            tMessage = plugin.getConfig().getString("from-format").replace("&", "§").replace("%player%", p.getName()).replace("%message%", message.replace("&", "§"));
        } else {
            pMessage = plugin.getConfig().getString("to-format").replace("&", "§").replace("%player%", replyTo.getName()).replace("%message%", message);
            tMessage = plugin.getConfig().getString("from-format").replace("&", "§").replace("%player%", p.getName()).replace("%message%", message);
        }

        p.sendMessage(pMessage);
        replyTo.sendMessage(tMessage);
    }

}
