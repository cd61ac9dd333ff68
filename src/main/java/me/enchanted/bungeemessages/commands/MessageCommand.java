/*
 * Implements the message command (alias msg): a player names a target and a text, and the pair
 * goes to Messages.sendMessage, which delivers it and records both players for replies.
 */
package me.enchanted.bungeemessages.commands;

import me.enchanted.bungeemessages.BungeeMessages;
import me.enchanted.bungeemessages.utils.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MessageCommand extends Command {

    private BungeeMessages plugin = BungeeMessages.instance;
    private Messages m = new Messages();

    public MessageCommand() {
        super("message", "", new String[]{"msg"});
    }


    @Override
    public void execute(CommandSender sender, String args[]) {

        // Senders that are not players, such as the console, are ignored without a reply.
        if (!(sender instanceof ProxiedPlayer)) return;

        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(sender.getName());

        if (args.length < 2) {
            p.sendMessage(plugin.getConfig().getString("invalid-msg-usage").replace("&", "§"));
            return;
        }
        String msg = "";
        // Each word after the target name is joined into the text, with one space after each word.
        for (int i = 1; i != args.length; i++) {
            msg += args[i] + " ";
        }

        // The target must be online on the proxy at lookup time; otherwise the sender gets
        // player-offline with the name as typed.
        if (BungeeCord.getInstance().getPlayer(args[0]) == null) {
            p.sendMessage(plugin.getConfig().getString("player-offline").replace("&", "§").replace("%player%", args[0]));
            return;
        }

        ProxiedPlayer t = BungeeCord.getInstance().getPlayer(args[0]);

        m.sendMessage(p, t, msg);

    }
}
