// Stand-in of the host (Forge mod loading): reads each mod's META-INF/mods.toml, finds its @Mod class
// and @Mod.EventBusSubscriber classes, constructs the mod, registers the subscribers' static
// @SubscribeEvent methods, loads its configs (firing ModConfigEvent), fires common setup and fills
// the creative tabs.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.DataResources;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
    private static final List<Object> MODS = new ArrayList<>();
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();

    private ModLoader() {}

    /** Loads every mod once; configs are read from (or written to) configDir. */
    public static synchronized void load(Path configDir) {
        if (!MODS.isEmpty()) return;
        Language.load("minecraft");
        Blocks.AIR.defaultBlockState();
        Items.AIR.getDefaultInstance();
        for (Path root : DataResources.modRoots()) {
            for (String modId : modIds(root)) loadMod(root, modId, configDir);
        }
        FMLCommonSetupEvent.getBus(BusGroup.DEFAULT).fire(new FMLCommonSetupEvent());
        // Only these three tabs get BuildCreativeModeTabContentsEvent here, where Forge fires it
        // for every creative tab.
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            BuildCreativeModeTabContentsEvent.BUS.fire(event);
            TABS.put(tab, event.getEntries());
        }
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> e : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            TABS.put(e.getKey(), e.getValue().getDisplayItems());
        }
    }

    /** What a creative tab lists, as built at load. */
    public static List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) { return TABS.getOrDefault(tab, List.of()); }

    private static List<String> modIds(Path root) {
        try (Reader r = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            List<Config> mods = TomlFormat.instance().createParser().parse(r).get("mods");
            return mods.stream().map(m -> m.<String>get("modId")).toList();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read mods.toml in " + root, e);
        }
    }

    private static void loadMod(Path root, String modId, Path configDir) {
        Language.load(modId);
        Class<?> modClass = null;
        for (Class<?> type : classes(root)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = type;
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId)) subscribe(type);
        }
        if (modClass == null) throw new IllegalStateException("no @Mod(\"" + modId + "\") class in " + root);
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        try {
            MODS.add(modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + modClass, e);
        }
        CONFIGS.addAll(context.getConfigs());
        loadConfigs(context.getConfigs(), configDir);
    }

    /** Reads the config files again, as Forge does when one changes on disk. */
    public static void reloadConfigs(Path configDir) { loadConfigs(CONFIGS, configDir); }

    private static void loadConfigs(List<ModConfig> configs, Path configDir) {
        for (ModConfig config : configs) {
            try {
                config.getSpec().load(configDir.resolve(config.getFileName()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot load " + config.getFileName(), e);
            }
            // The same plain ModConfigEvent is fired on first load and on reload, where Forge
            // fires separate Loading and Reloading events.
            ModConfigEvent.BUS.fire(new ModConfigEvent(config));
        }
    }

    /** Registers each static @SubscribeEvent method on the bus of its parameter's event class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> type) {
        for (Method m : type.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            EventBus bus = EventBus.of(m.getParameterTypes()[0]);
            bus.addListener((Consumer<Object>) event -> {
                try {
                    m.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("listener " + m + " failed", e);
                }
            });
        }
    }

    private static List<Class<?>> classes(Path root) {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.');
                found.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot scan " + root, e);
        }
        return found;
    }
}
