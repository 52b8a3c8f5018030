// Stand-in of the host (Minecraft): loads data/*/recipe/*.json. A recipe loads only when it parses,
// its type is a vanilla crafting, smelting or blasting type and every item it names is registered.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.DataResources;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Other recipe types, such as stonecutting or smoking, are logged and skipped here, unlike the
 * game, which loads them.
 */
public class RecipeManager {
    private static final Set<String> TYPES = Set.of("minecraft:crafting_shaped", "minecraft:crafting_shapeless",
            "minecraft:smelting", "minecraft:blasting");
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new HashMap<>();

    public static RecipeManager load() {
        RecipeManager manager = new RecipeManager();
        for (Map.Entry<Identifier, JsonObject> e : DataResources.list("recipe").entrySet()) {
            try {
                Recipe<?> recipe = parse(e.getValue());
                ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, e.getKey());
                manager.recipes.put(key, new RecipeHolder<>(key, recipe));
            } catch (RuntimeException ex) {
                org.slf4j.LoggerFactory.getLogger(RecipeManager.class).warn("Recipe {} did not load: {}", e.getKey(), ex.getMessage());
            }
        }
        return manager;
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        if (!TYPES.contains(type)) throw new IllegalArgumentException("unknown recipe type " + type);
        List<Item> ingredients = new ArrayList<>();
        if (json.has("key")) {
            // Each key entry becomes one item, and the pattern is only checked to be non-empty;
            // the game keeps the shape and accepts tags and item lists as ingredients.
            for (Map.Entry<String, JsonElement> k : json.getAsJsonObject("key").entrySet()) ingredients.add(item(k.getValue()));
            if (json.getAsJsonArray("pattern").isEmpty()) throw new IllegalArgumentException("empty pattern");
        } else if (json.has("ingredients")) {
            for (JsonElement i : json.getAsJsonArray("ingredients")) ingredients.add(item(i));
        } else {
            ingredients.add(item(json.get("ingredient")));
        }
        JsonObject result = json.getAsJsonObject("result");
        int count = result.has("count") ? result.get("count").getAsInt() : 1;
        return new Recipe<>(type, ingredients, new ItemStack(item(result.get("id")), count));
    }

    private static Item item(JsonElement id) {
        Identifier name = Identifier.parse(id.getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(name)) throw new IllegalArgumentException("unknown item " + name);
        return BuiltInRegistries.ITEM.getValue(name);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) { return Optional.ofNullable(recipes.get(key)); }
}
