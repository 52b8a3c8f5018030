/*
 * Registers a gamemaster-only /tva command tree with Brigadier and routes each subcommand to a
 * static handler that acts on the player who ran it. Every handler first requires a player source;
 * otherwise it sends a failure and returns 0. It then delegates to the mod's systems (TimeTravel,
 * Pruning, ChronoFreeze, MobileAbilities) and reports back under a shared "[TVA] " prefix.
 * Handlers that need a TemPad look it up through gadgetOf. Each handler's int is the command
 * result: 0 on failure, otherwise 1 or a count.
 */
package com.teltalin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.teltalin.ModContent;
import com.teltalin.TvaConfig;
import com.teltalin.system.ChronoFreeze;
import com.teltalin.system.MobileAbilities;
import com.teltalin.system.Pruning;
import com.teltalin.system.TimeTravel;
import com.teltalin.util.TvaEntityName;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Debug and power-user commands for the TVA arsenal. Requires gamemaster permission.
 */
public final class TvaCommands {
    private TvaCommands() { }

    /**
     * Every message calls copy() before append, because append changes the component it is called
     * on; without the copy, each message would keep growing this shared prefix.
     */
    private static final MutableComponent PREFIX = Component.literal("[TVA] ").withStyle(ChatFormatting.AQUA);

    /**
     * Forge entry point; it only unwraps the dispatcher so the tree can also be registered from a
     * plain dispatcher.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement sits on the root, so sources without gamemaster permission can neither
        // see nor run any subcommand below it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tva")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));

        // The count is optional and defaults to 1; the parser rejects values outside 1..64, so
        // "/tva give ingot 70" never reaches give.
        root.then(Commands.literal("give")
                .then(Commands.argument("item", StringArgumentType.word())
                        .executes(ctx -> give(ctx.getSource(), StringArgumentType.getString(ctx, "item"), 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> give(ctx.getSource(), StringArgumentType.getString(ctx, "item"),
                                        IntegerArgumentType.getInteger(ctx, "count"))))));

        // With no arguments, pin receives three nulls and falls back to the player's block
        // position; only the z node is executable, so coordinates come either all three or not at
        // all.
        root.then(Commands.literal("pin")
                .executes(ctx -> pin(ctx.getSource(), null, null, null))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ctx -> pin(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "y"),
                                                IntegerArgumentType.getInteger(ctx, "z")))))));

        // These subcommands take no arguments and act on the executing player.
        root.then(Commands.literal("hop").executes(ctx -> hop(ctx.getSource())));
        root.then(Commands.literal("info").executes(ctx -> info(ctx.getSource())));
        root.then(Commands.literal("prune").executes(ctx -> prune(ctx.getSource())));
        root.then(Commands.literal("scan").executes(ctx -> scan(ctx.getSource())));

        root.then(Commands.literal("freeze")
                .executes(ctx -> freeze(ctx.getSource(), TvaConfig.freezeRadius, TvaConfig.freezeDurationTicks))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 64))
                        .executes(ctx -> freeze(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "radius"),
                                TvaConfig.freezeDurationTicks))
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 12000))
                                .executes(ctx -> freeze(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius"),
                                        IntegerArgumentType.getInteger(ctx, "ticks"))))));

        // Without an amount this only shows the variant; an amount in 0..100000 overwrites it.
        root.then(Commands.literal("variant")
                .executes(ctx -> showVariant(ctx.getSource()))
                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100_000))
                        .executes(ctx -> setVariant(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))));

        // anchor and timeline are handled inline but apply the same player check as the named
        // handlers.
        root.then(Commands.literal("anchor").executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayer();
            if (player == null) {
                ctx.getSource().sendFailure(Component.literal("This command must be run by a player."));
                return 0;
            }
            MobileAbilities.toggleAnchor(player);
            return 1;
        }));

        root.then(Commands.literal("timeline").executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayer();
            if (player == null) {
                ctx.getSource().sendFailure(Component.literal("This command must be run by a player."));
                return 0;
            }
            MobileAbilities.printTimeline(player);
            return 1;
        }));

        // Children must all be attached before this call, because the tree is built and registered
        // here.
        dispatcher.register(root);
    }

    private static int give(CommandSourceStack source, String what, int count) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // Locale.ROOT keeps the match independent of the server locale, for example "TEMPAD" under
        // a Turkish locale. Any unmatched name yields null.
        Item item = switch (what.toLowerCase(Locale.ROOT)) {
            case "tempad" -> ModContent.TEMPAD.get();
            case "mobile", "mobius" -> ModContent.MOBIUS_MOBILE.get();
            case "scanner" -> ModContent.VARIANT_SCANNER.get();
            case "battery" -> ModContent.CHRONO_BATTERY.get();
            case "reactor" -> ModContent.ARC_REACTOR_ITEM.get();
            case "door" -> ModContent.TIME_DOOR_ITEM.get();
            case "ingot" -> ModContent.CHRONOVIUM_INGOT.get();
            case "block" -> ModContent.CHRONOVIUM_BLOCK_ITEM.get();
            default -> null;
        };
        if (item == null) {
            source.sendFailure(Component.literal("Unknown gadget: " + what));
            return 0;
        }
        ItemStack stack = new ItemStack(item, count);
        // A freshly given TemPad is filled to full charge so it can be used at once.
        if (stack.is(ModContent.TEMPAD.get())) {
            TimeTravel.setCharge(stack, TvaConfig.tempadMaxCharge);
        }
        // If add does not place the whole stack, the remaining count is still held in stack and
        // gets dropped.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false); // what does not fit lands at the player's feet
        }
        // The true flag also broadcasts the message to other operators. The command result is the
        // requested count, even if part of it was dropped.
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal("Gave " + count + "x "
                + item.getName(stack).getString())), true);
        return count;
    }

    private static int pin(CommandSourceStack source, Integer x, Integer y, Integer z) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        ItemStack gadget = gadgetOf(player);
        if (gadget == null) {
            source.sendFailure(Component.literal("You need to be holding a TemPad."));
            return 0;
        }
        ServerLevel level = player.level();
        // Example: /tva pin 10 64 -5 pins BlockPos(10, 64, -5), while /tva pin pins the block the
        // player stands in.
        BlockPos pos = x != null && y != null && z != null
                ? new BlockPos(x, y, z) : player.blockPosition();
        // The pin is written into the held TemPad stack itself, together with the current level.
        TimeTravel.setPin(gadget, level, pos);
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal("Pinned " + TimeTravel.describe(level, pos)
                + " (" + TimeTravel.pinDimension(gadget) + ")")), false);
        return 1;
    }

    private static int hop(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        ItemStack gadget = gadgetOf(player);
        if (gadget == null) {
            source.sendFailure(Component.literal("You need to be holding a TemPad."));
            return 0;
        }
        // This is checked before the charge and cooldown are reset, so a refused request leaves
        // the stack unchanged.
        if (!TimeTravel.hasPin(gadget)) {
            source.sendFailure(Component.literal("No destination pinned. Use /tva pin first."));
            return 0;
        }
        // Charge and cooldown are reset so neither can block this debug jump. Any other refusal
        // from TimeTravel.hop is still reported through sendSuccess, but with result 0.
        TimeTravel.setCharge(gadget, TvaConfig.tempadMaxCharge);
        TimeTravel.clearCooldown(gadget); // clear the last-hop timestamp
        boolean ok = TimeTravel.hop(player, gadget);
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal(ok
                ? "Time jump complete, variant #" + TimeTravel.variant(player) : "Time jump refused")), false);
        return ok ? 1 : 0;
    }

    private static int info(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        ItemStack gadget = gadgetOf(player);
        // -1 marks that no TemPad is held, which shows up as "charge -1/<max>".
        int charge = gadget == null ? -1 : TimeTravel.charge(gadget);
        // Only the number of timeline entries is reported.
        List<String> timeline = TimeTravel.log(player);
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal(
                "variant #" + TimeTravel.variant(player)
                        + ", charge " + charge + "/" + TvaConfig.tempadMaxCharge
                        + ", pinned " + (gadget != null && TimeTravel.hasPin(gadget))
                        + ", timeline entries " + timeline.size()
                        + ", reactor " + MobileAbilities.hasReactorNearby(player))), false);
        return 1;
    }

    private static int prune(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // Picks the nearest living mob within 16 blocks, whichever way the player is facing.
        Entity target = nearestMob(player, 16.0);
        if (target == null) {
            source.sendFailure(Component.literal("No living variant in range to prune."));
            return 0;
        }
        // Pruning.prune decides both the message and the result; a refusal returns 0.
        boolean ok = Pruning.prune(target, player);
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal(ok ? "Variant pruned." : "Pruning refused.")),
                false);
        return ok ? 1 : 0;
    }

    private static int scan(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // Unlike prune, scan needs a target in line of sight within 16 blocks.
        Entity target = MobileAbilities.lookTarget(player, 16.0);
        if (target == null) {
            source.sendFailure(Component.literal("No variant in line of sight."));
            return 0;
        }
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal(
                TvaEntityName.of(target) + " -> variant #" + TimeTravel.variant(target))), false);
        return 1;
    }

    private static int freeze(CommandSourceStack source, int radius, int ticks) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // The number of entities locked becomes the command result, so a freeze with nothing in
        // range returns 0. Ticks are shown as seconds, so 100 ticks appear as "5.0s".
        int locked = ChronoFreeze.freeze(player, radius, ticks);
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal("Chrono-locked " + locked
                + " variants for " + (ticks / 20.0) + "s")), false);
        return locked;
    }

    private static int showVariant(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal("Variant #" + TimeTravel.variant(player))),
                false);
        return 1;
    }

    private static int setVariant(CommandSourceStack source, int amount) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        TimeTravel.setVariant(player, amount);
        // The change is broadcast to other operators, unlike the read-only showVariant.
        source.sendSuccess(() -> PREFIX.copy().append(Component.literal("Variant set to #" + amount)), true);
        return 1;
    }

    /**
     * The main hand is checked first, so when both hands hold a TemPad the main-hand one is used.
     * The returned stack is the held one, so pin and hop change the item the player holds. Returns
     * null if neither hand has a TemPad.
     */
    private static ItemStack gadgetOf(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (main.is(ModContent.TEMPAD.get())) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        return off.is(ModContent.TEMPAD.get()) ? off : null;
    }

    private static Entity nearestMob(ServerPlayer player, double range) {
        // The search box is the player's bounding box grown by range on every side, so it is a
        // cube, not a sphere. A mob 16 blocks along x and 16 along z is about 22.6 blocks away yet
        // still found. The filter keeps only living Mob entities and leaves out the player.
        Collection<Entity> entities = player.level().getEntities(player,
                player.getBoundingBox().inflate(range), entity -> entity instanceof Mob && entity.isAlive());
        Entity best = null;
        // Starting at Double.MAX_VALUE means the first candidate is always taken; with no
        // candidates, null is returned.
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : entities) {
            double distance = entity.distanceTo(player);
            // The strict less-than keeps the earlier entity on equal distances.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }
}
