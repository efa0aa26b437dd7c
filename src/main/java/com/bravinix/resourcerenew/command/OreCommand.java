/*
 * Handles the /ore admin command and its tab completion, both gated on the resourcerenew.admin
 * permission. The renew subcommand resolves an optional ore name and hands it to the renewal
 * manager, and reload rebuilds config and timers through that manager. The stats subcommand joins
 * the enabled ore configs with each ore's countdown. A missing or unknown subcommand prints the
 * help text.
 */
package com.bravinix.resourcerenew.command;

import com.bravinix.resourcerenew.ResourceRenewPlugin;
import com.bravinix.resourcerenew.ore.OreType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Command handler for ResourceRenew plugin
 * Provides administrative commands for ore management
 */
public class OreCommand implements CommandExecutor, TabCompleter {

    private final ResourceRenewPlugin plugin;

    /**
     * Registers itself as tab completer as well, so constructing this object wires both roles to
     * the ore command.
     */
    public OreCommand(ResourceRenewPlugin plugin) {
        this.plugin = plugin;
        plugin.getCommand("ore").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
            String label, String[] args) {

        // Check permission
        if (!sender.hasPermission("resourcerenew.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            // Returning true tells Bukkit the command was handled, so the usage text from
            // plugin.yml is not shown on top of the refusal.
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only the first argument selects the subcommand, matched case-insensitively; arguments
        // after the ore name are ignored.
        switch (args[0].toLowerCase()) {
            case "renew" -> {
                if (args.length == 1) {
                    // Renew all ores
                    sender.sendMessage(ChatColor.GREEN + "Regenerating all enabled ores...");
                    plugin.getOreRenewalManager().renewAllOres();
                    // Generation runs in later ticks, so this reply is sent before any block is
                    // placed.
                    sender.sendMessage(ChatColor.GREEN + "Regeneration started! Check console for progress.");
                } else {
                    // Renew specific ore
                    String oreName = args[1].toUpperCase();
                    try {
                        // The name was upper-cased first, so "diamond" resolves to DIAMOND; a name
                        // outside the enum throws IllegalArgumentException and lands in the catch
                        // below.
                        OreType oreType = OreType.valueOf(oreName);
                        sender.sendMessage(ChatColor.GREEN + "Regenerating " + oreType + "...");
                        // For a type that is disabled or absent from the config, renewOre only
                        // logs a console warning, and the sender still receives the next reply.
                        plugin.getOreRenewalManager().renewOre(oreType);
                        sender.sendMessage(ChatColor.GREEN + "Regeneration started! Check console for progress.");
                    } catch (IllegalArgumentException e) {
                        sender.sendMessage(ChatColor.RED + "Unknown ore type: " + oreName);
                        sender.sendMessage(ChatColor.YELLOW + "Valid types: " +
                                Arrays.stream(OreType.values())
                                        .map(OreType::name)
                                        .collect(Collectors.joining(", ")));
                    }
                }
            }

            case "reload" -> {
                sender.sendMessage(ChatColor.GREEN + "Reloading configuration...");
                // Cancels all renewal timers and running placement batches, rereads the config
                // file, then starts new timers, so every countdown restarts from its full
                // interval.
                plugin.getOreRenewalManager().reload();
                sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
            }

            case "stats" -> {
                sendStats(sender);
            }

            default -> sendHelp(sender);
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== ResourceRenew Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/ore renew" + ChatColor.WHITE + " - Regenerate all enabled ores");
        sender.sendMessage(ChatColor.YELLOW + "/ore renew <ore>" + ChatColor.WHITE + " - Regenerate specific ore");
        sender.sendMessage(ChatColor.YELLOW + "/ore reload" + ChatColor.WHITE + " - Reload configuration");
        sender.sendMessage(ChatColor.YELLOW + "/ore stats" + ChatColor.WHITE + " - Show renewal timers");
    }

    private void sendStats(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Ore Renewal Statistics ===");
        // Ores appear in the config map's iteration order, not the enum's declaration order.
        plugin.getConfigManager().getEnabledOreConfigs().forEach(config -> {
            String nextRenewal = plugin.getOreRenewalManager().getFormattedNextRenewal(config.oreType());
            sender.sendMessage(ChatColor.YELLOW + config.oreType().name() +
                    ChatColor.WHITE + " - Next renewal: " +
                    ChatColor.GREEN + nextRenewal +
                    ChatColor.WHITE + " (every " + config.renewHours() + "h)");
        });
        sender.sendMessage(ChatColor.GRAY + "Total enabled ores: " + plugin.getConfigManager().getEnabledOreCount());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
            String label, String[] args) {

        if (!sender.hasPermission("resourcerenew.admin")) {
            // Returning null instead of an empty list lets Bukkit fall back to its default
            // completions.
            return null;
        }

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("renew", "reload", "stats"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("renew")) {
            // Ore names are offered in lower case, which renew accepts because it upper-cases its
            // argument.
            completions.addAll(Arrays.stream(OreType.values())
                    .map(type -> type.name().toLowerCase())
                    .toList());
        }

        // Filter based on current input
        return completions.stream()
                .filter(completion -> completion.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
