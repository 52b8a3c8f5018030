// Stand-in of the host (Minecraft): what a broken block drops, read from the data when the server
// starts: the block loot tables in data/*/loot_table/blocks/ and the minecraft:mineable/pickaxe block
// tag in data/*/tags/block/. Only item entries, set_count and the block_state_property condition;
// each roll of a pool gives its first entry whose conditions hold.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.DataResources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class LootTables {
    private final Map<Identifier, JsonObject> tables = DataResources.list("loot_table");
    private final Set<Identifier> mineableWithPickaxe = new HashSet<>();

    public LootTables() {
        JsonObject tag = DataResources.list("tags/block").get(Identifier.withDefaultNamespace("mineable/pickaxe"));
        if (tag != null) {
            for (JsonElement block : tag.getAsJsonArray("values")) mineableWithPickaxe.add(Identifier.parse(block.getAsString()));
        }
    }

    /** The stacks a block drops when it is broken with {@code tool}; none without a loot table. */
    public List<ItemStack> drops(BlockState state, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        boolean rightTool = tool.is(Items.IRON_PICKAXE) && mineableWithPickaxe.contains(block);
        JsonObject table = tables.get(Identifier.fromNamespaceAndPath(block.getNamespace(), "blocks/" + block.getPath()));
        if (table == null || (state.requiresCorrectToolForDrops() && !rightTool)) return drops;
        for (JsonElement p : array(table, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!holds(pool, state)) continue;
            for (int roll = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1; roll > 0; roll--) {
                for (JsonElement e : array(pool, "entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!"minecraft:item".equals(entry.get("type").getAsString()) || !holds(entry, state)) continue;
                    int count = 1;
                    for (JsonElement f : array(entry, "functions")) {
                        JsonObject function = f.getAsJsonObject();
                        if ("minecraft:set_count".equals(function.get("function").getAsString()) && holds(function, state)) {
                            count = function.get("count").getAsInt();
                        }
                    }
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())), count));
                    break;
                }
            }
        }
        return drops;
    }

    /** Whether every condition of a pool, entry or function holds for the broken state; an unknown one does not. */
    private static boolean holds(JsonObject part, BlockState state) {
        for (JsonElement c : array(part, "conditions")) {
            JsonObject condition = c.getAsJsonObject();
            if (!"minecraft:block_state_property".equals(condition.get("condition").getAsString())) return false;
            if (!Identifier.parse(condition.get("block").getAsString()).equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) return false;
            JsonObject wanted = condition.has("properties") ? condition.getAsJsonObject("properties") : new JsonObject();
            for (Map.Entry<String, JsonElement> property : wanted.entrySet()) {
                boolean matches = state.getValues().entrySet().stream().anyMatch(v -> v.getKey().getName().equals(property.getKey())
                        && String.valueOf(v.getValue()).equalsIgnoreCase(property.getValue().getAsString()));
                if (!matches) return false;
            }
        }
        return true;
    }

    private static JsonArray array(JsonObject json, String name) { return json.has(name) ? json.getAsJsonArray(name) : new JsonArray(); }
}
