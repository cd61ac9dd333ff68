/*
 * Implements the reply command (alias r): the player's whole argument text goes to Messages.reply,
 * which sends it to whoever that player last messaged or was messaged by.
 */
package me.enchanted.bungeemessages.commands;

import me.enchanted.bungeemessages.BungeeMessages;
import me.enchanted.bungeemessages.utils.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReplyCommand extends Command {

    private BungeeMessages plugin = BungeeMessages.instance;
    private Messages m = new Messages();

    public ReplyCommand() {
        super("reply", "", new String[]{"r"});
    }

    @Override
    public void execute(CommandSender sender, String args[]) {

        // The console and other senders that are not players get no response.
        if (!(sender instanceof ProxiedPlayer)) return;

        ProxiedPlayer p = BungeeCord.getInstance().getPlayer(sender.getName());

        if (args.length < 1) {
            p.sendMessage(plugin.getConfig().getString("invalid-reply-usage").replace("&", "§"));
            return;
        }
        String msg = "";
        // Unlike the message command, every argument is message text, because no target is named.
        for (int i = 0; i != args.length; i++) {
            msg += args[i] + " ";
        }

        m.reply(p, msg);
    }

}
