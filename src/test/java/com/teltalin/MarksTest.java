/*
 * Checks the per-player mark list in TvaMarks. Adding past MAX_MARKS drops the oldest. rename
 * trims and caps labels at MAX_LABEL, replaces a blank label with the lowest free generated name,
 * and refuses an index past the end. remove shifts the later marks down.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import com.teltalin.system.TvaMarks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class MarksTest {

    @Test
    void marksAreAddedRenamedTrimmedCappedAndDeleted() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        // Fourteen marks, labelled MARK-01 to MARK-14 in order, with x = i and z = -i.
        for (int i = 0; i < 14; i++) TvaMarks.add(player, world.server.overworld(), i, 64, -i);

        List<TvaMarks.Mark> marks = TvaMarks.of(player);
        assertEquals(TvaMarks.MAX_MARKS, marks.size());
        assertEquals("MARK-03", marks.get(0).label()); // the two oldest were dropped
        // MARK-14 at index 11 being the last entry means twelve marks are kept.
        assertEquals("MARK-14", marks.get(11).label());

        TvaMarks.rename(player, 1, "  Asgard  ");
        assertEquals("Asgard", TvaMarks.of(player).get(1).label());
        // A 50-character name is cut to MAX_LABEL characters.
        TvaMarks.rename(player, 1, "x".repeat(50));
        assertEquals(TvaMarks.MAX_LABEL, TvaMarks.of(player).get(1).label().length());
        TvaMarks.rename(player, 1, "   ");
        assertEquals("MARK-01", TvaMarks.of(player).get(1).label()); // first free generated name
        assertFalse(TvaMarks.rename(player, 12, "out of range"));

        // Removes MARK-03 (x = 2), so the renamed mark at x = 3 moves to index 0.
        TvaMarks.remove(player, 0);
        assertEquals(11, TvaMarks.of(player).size());
        assertEquals(3, TvaMarks.of(player).get(0).x());
        // MARK-15 follows the highest label in use even though lower numbers are free, unlike a
        // blank rename, which takes the lowest free number.
        assertEquals("MARK-15", TvaMarks.nextLabel(TvaMarks.of(player)));
    }
}
