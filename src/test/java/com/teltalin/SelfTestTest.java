/*
 * Runs the startup self-test that the tva.selftest system property turns on and checks its report
 * on standard error. It then checks that every teltalin blockstate file points only at model files
 * that exist and that every teltalin block and item shows a translated name.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class SelfTestTest {

    @Test
    void theSelfTestPassesEveryCheckAtServerStart() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The property and the stderr redirect are set just before start and undone in finally, so
        // only this world runs the self-test and stderr is restored even if start throws.
        System.setProperty("tva.selftest", "true");
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        Launcher world;
        try {
            world = TvaTestWorld.start();
        } finally {
            System.setErr(err);
            System.clearProperty("tva.selftest");
        }
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("=== TVA Tech self-test finished ==="), text);
        assertFalse(text.contains("[FAIL]"), text);
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of "[PASS]" occurrences, which must be exactly 80.
        assertEquals(80, text.split("\\[PASS]", -1).length - 1);
        assertTrue(world.server.overworld().getBlockState(new BlockPos(40, 70, 40)).isAir()); // its test block is cleared
    }

    @Test
    void everyBlockHasItsStatesModelsAndNameAndEveryItemItsName() throws IOException {
        // Captures the path after "teltalin:" in each "model" entry of a blockstate JSON.
        Pattern model = Pattern.compile("\"model\"\\s*:\\s*\"teltalin:([a-z0-9_/]+)\"");
        for (Map.Entry<ResourceKey<Block>, Block> e : BuiltInRegistries.BLOCK.entrySet()) {
            String id = e.getKey().identifier().getPath();
            if (!e.getKey().identifier().getNamespace().equals("teltalin")) continue;
            // A missing blockstate file gives null here, which Pattern.matcher does not accept, so
            // the test fails with an exception.
            Matcher m = model.matcher(resource("assets/teltalin/blockstates/" + id + ".json"));
            assertTrue(m.find(), id);
            // The do-while checks the match the assertion already found, then every later one.
            do assertNotNull(resource("assets/teltalin/models/" + m.group(1) + ".json"), m.group(1)); while (m.find());
            // An untranslated name shows its raw key, which starts with "block." or "item.".
            assertFalse(e.getValue().getName().getString().startsWith("block."), id);
        }
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            if (!e.getKey().identifier().getNamespace().equals("teltalin")) continue;
            String name = new ItemStack(e.getValue()).getHoverName().getString();
            assertFalse(name.startsWith("item.") || name.startsWith("block."), name);
        }
    }

    private static String resource(String path) throws IOException {
        // Reads a classpath resource as UTF-8 and returns null when it is absent;
        // try-with-resources closes the stream.
        try (InputStream in = SelfTestTest.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
