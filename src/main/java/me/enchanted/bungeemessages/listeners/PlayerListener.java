/*
 * Lets players reply by starting a chat line with a configured symbol instead of typing /r. When
 * reply-symbol-enabled reads as true, a matching line becomes a reply through Messages and the
 * chat event is cancelled.
 */
package me.enchanted.bungeemessages.listeners;

import java.util.regex.Pattern;

import me.enchanted.bungeemessages.BungeeMessages;
import me.enchanted.bungeemessages.utils.Messages;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {



    private BungeeMessages plugin = BungeeMessages.instance;
    private Messages m = new Messages();

    @EventHandler
    public void onReplyChat(ChatEvent e) {
        // parseBoolean is true only for the text true, in any letter case; any other value leaves
        // chat untouched.
        if (Boolean.parseBoolean(plugin.getConfig().getString("reply-symbol-enabled"))) {
            if (e.getMessage().startsWith(plugin.getConfig().getString("reply-symbol"))) {
                // Strips the leading symbol only when a single space follows it.
                String msg = e.getMessage().replaceFirst("^" + Pattern.quote(plugin.getConfig().getString("reply-symbol") + " "), "");
                ProxiedPlayer p = (ProxiedPlayer) e.getSender();
                if (Messages.reply.containsKey(p)) {
                    m.reply(p, msg);
                } else {
                    p.sendMessage(plugin.getConfig().getString("no-one-to-reply").replace("&", "§"));
                }
                // Cancelled in both branches, so a line starting with the symbol never reaches
                // normal chat.
                e.setCancelled(true);
            }
        }
    }
}
