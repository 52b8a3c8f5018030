// Stand-in of the host (Minecraft): the vanilla blocks the mod and the stand-in world name.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", Block::new, p -> p.air());
    /**
     * These settings add no strength or correct-tool requirement, so unlike Minecraft, stone and
     * deepslate drop without a pickaxe and bedrock is not unbreakable.
     */
    public static final Block STONE = register("stone", Block::new, p -> p);
    public static final Block DEEPSLATE = register("deepslate", Block::new, p -> p);
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, p -> p);
    public static final Block BEDROCK = register("bedrock", Block::new, p -> p);
    public static final Block BOOKSHELF = register("bookshelf", Block::new, p -> p);
    public static final Block CANDLE = register("candle", Block::new, p -> p.noOcclusion());
    public static final Block CHEST = register("chest", ChestBlock::new, p -> p);
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", SlabBlock::new, p -> p);
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new, p -> p);
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, p -> p);
    public static final Block IRON_BARS = register("iron_bars", Block::new, p -> p.noOcclusion());
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", Block::new, p -> p.noOcclusion());
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Block::new, p -> p);
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, p -> p);
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", Block::new, p -> p);
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", StairBlock::new, p -> p);
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, p -> p);
    /**
     * Light is 7 in every state, whereas Minecraft's redstone torch gives 7 only while lit.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch", Block::new, p -> p.noCollision().lightLevel(s -> 7));
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, p -> p.lightLevel(s -> 15));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", Block::new, p -> p);
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", SlabBlock::new, p -> p);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, p -> p);
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", StairBlock::new, p -> p);
    /**
     * Minecraft's Blocks has no ColorSet, and each coloured block, such as ORANGE_CONCRETE, is its
     * own field.
     */
    public static final ColorSet CONCRETE = new ColorSet("concrete", false);
    public static final ColorSet STAINED_GLASS = new ColorSet("stained_glass", true);
    public static final ColorSet STAINED_GLASS_PANE = new ColorSet("stained_glass_pane", true);

    /** One block per colour the mod names. */
    public static final class ColorSet {
        private final Block orange, gray, lightGray, black;

        ColorSet(String base, boolean seeThrough) {
            Function<BlockBehaviour.Properties, BlockBehaviour.Properties> props = seeThrough ? p -> p.noOcclusion() : p -> p;
            orange = register("orange_" + base, Block::new, props);
            gray = register("gray_" + base, Block::new, props);
            lightGray = register("light_gray_" + base, Block::new, props);
            black = register("black_" + base, Block::new, props);
        }

        public Block orange() { return orange; }

        public Block gray() { return gray; }

        public Block lightGray() { return lightGray; }

        public Block black() { return black; }
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  Function<BlockBehaviour.Properties, BlockBehaviour.Properties> settings) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(settings.apply(BlockBehaviour.Properties.of().setId(key)));
        return BuiltInRegistries.BLOCK.register(key.identifier(), block);
    }
}
