package com.teltalin.system;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.teltalin.ModContent;
import com.teltalin.block.TvaPictureBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Builds the TVA complex around a centre point: the outer shell and facade, the
 * sub-basement, storey floors around a glass atrium with ramps, two stairwells, office
 * bands, a cafeteria, the records stacks, picture frames and the entrance desk.
 *
 * <p>The build runs once per world; a saved marker records it, and it is redone when the
 * marker is set but the complex is not found standing.
 */
public final class TvaVault {

    private TvaVault() {}

    public static final int R = 40;           // ring half-size
    public static final int ATRIUM = 14;      // central atrium cutout half-size
    public static final int FLOOR_Y = 12;
    public static final int STOREY = 6;
    public static final int TOP_Y = 30;       // top storey floor
    public static final int ROOF_Y = 36;      // roof level
    public static final int ARRIVAL_Z = 22;   // arrival point, z offset from centre
    public static final int RESET_ROOM_Y = 2;

    private static final int BORDER_MARGIN = 6; // border sits this far outside R

    /**
     * The format is {{x0, start z}, {z step}}. Only the first entry of the second row is read.
     */
    private static final int[][] STAIR_A = {{20, 17}, {1, 0}};   // well at x 20..28, runs +z from z=17
    private static final int[][] STAIR_B = {{-28, -17}, {-1, 0}}; // well at x -28..-20, runs -z from z=-17

    // Block palette.
    private static final BlockState WALL = Blocks.SMOOTH_QUARTZ.defaultBlockState();
    private static final BlockState WALL_IN = Blocks.QUARTZ_BRICKS.defaultBlockState();
    private static final BlockState SLAB = Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState();
    private static final BlockState FLOOR = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState DECK = Blocks.SMOOTH_QUARTZ.defaultBlockState();
    private static final BlockState STAIR_N = Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH);
    private static final BlockState STAIR_S = Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH);
    private static final BlockState AMBER = Blocks.STAINED_GLASS.orange().defaultBlockState();
    private static final BlockState AMBER_LIT = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState GRAY = Blocks.CONCRETE.lightGray().defaultBlockState();
    private static final BlockState DARK = Blocks.CONCRETE.gray().defaultBlockState();
    private static final BlockState BLACK = Blocks.CONCRETE.black().defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState CHAIN = Blocks.IRON_BARS.defaultBlockState();
    private static final BlockState REDSTONE = Blocks.REDSTONE_BLOCK.defaultBlockState();
    private static final BlockState REDSTONE_TORCH = Blocks.REDSTONE_TORCH.defaultBlockState();
    private static final String KEY_BUILT = "tva_vault_built";

    /**
     * Only the centre's x and z are used. Every height below is an absolute y, so the complex
     * always spans y 1 to 36.
     */
    public static boolean ensureBuilt(ServerLevel level, BlockPos centre) {
        Marker data = level.getDataStorage().computeIfAbsent(new SavedDataType<>(
                Identifier.fromNamespaceAndPath("teltalin", "vault"),
                Marker::new,
                Codec.STRING.xmap(Marker::fromJson, Marker::toJson),
                DataFixTypes.LEVEL));
        // This skips only when the marker is set and the probe block is present. If either is
        // missing, a full rebuild runs over whatever stands there. It returns true only when a
        // build ran.
        if (data.built && isStanding(level, centre)) return false;
        // Force the surrounding chunks resident, or the build lands in unloaded land.
        loadArea(level, centre, 48);
        build(level, centre);
        data.built = true;
        data.setDirty();
        // Saving at once keeps the marker on disk even if the server stops before its next save.
        level.getDataStorage().saveAndJoin(); // write the marker out right away
        return true;
    }

    /**
     * Checks the world itself rather than trusting the marker: a block that should be
     * solid on the entrance floor shows the complex is standing.
     */
    private static boolean isStanding(ServerLevel level, BlockPos centre) {
        // If this chunk is unloaded, report not-standing and let the build run again.
        BlockPos probe = new BlockPos(centre.getX(), FLOOR_Y, centre.getZ() + ARRIVAL_Z);
        // An unloaded probe chunk counts as not standing, which errs toward rebuilding.
        return level.isLoaded(probe) && level.getBlockState(probe).isSolidRender();
    }

    /**
     * Force the chunks under a region resident.  Otherwise
     * writes in unloaded chunks are lost.
     */
    private static void loadArea(ServerLevel level, BlockPos centre, int radius) {
        // The arithmetic shift floors negative coordinates, so block -1 maps to chunk -1. With
        // centre x 0 and radius 48 this loads chunks -3..3 on each axis, 49 in all, which covers
        // the shell at ±40.
        int minCx = (centre.getX() - radius) >> 4, maxCx = (centre.getX() + radius) >> 4;
        int minCz = (centre.getZ() - radius) >> 4, maxCz = (centre.getZ() + radius) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) level.getChunk(cx, cz);
        }
    }

    private static final class Marker extends SavedData {
        boolean built;
        /**
         * Any saved string other than "1" reads as not built.
         */
        static Marker fromJson(String json) { Marker m = new Marker(); m.built = "1".equals(json); return m; }
        String toJson() { return built ? "1" : "0"; }
    }

    private static void build(ServerLevel level, BlockPos centre) {
        int x = centre.getX(), z = centre.getZ();

        // World border just outside the shell.
        try {
            // The width is (40 + 6) * 2 = 92 blocks. A failure here is only logged, and the build
            // carries on.
            level.getWorldBorder().setSize((R + BORDER_MARGIN) * 2.0);
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("TVA: could not set the world border: {}", e.toString());
        }

        shell(level, x, z);
        subBasement(level, x, z);
        floors(level, x, z);
        // The order matters. shell() runs first because it clears the whole interior to air. The
        // ramps go in before atrium() so the glass pass can leave the pad rows open. pictures()
        // follows so frames replace glass rather than the reverse.
        atriumStairs(level, x, z);
        atrium(level, x, z);
        stairwells(level, x, z);
        offices(level, x, z);
        pictures(level, x, z);
        entrance(level, x, z);
    }

    // -------------------------------------------------------------------------

    private static void shell(ServerLevel level, int x, int z) {
        // Clear the interior from the sub-basement up to just under the roof.
        fill(level, x - R + 1, 2, z - R + 1, x + R - 1, ROOF_Y - 1, z + R - 1, AIR);

        for (int dy = 1; dy <= ROOF_Y; dy++) {
            boolean top = dy == ROOF_Y;
            for (int dx = -R; dx <= R; dx++) {
                for (int dz = -R; dz <= R; dz++) {
                    boolean onWall = Math.abs(dx) == R || Math.abs(dz) == R;
                    // Interior cells are touched only on the floor layer (dy 1) and the roof
                    // layer. Other heights get just the perimeter.
                    if (!onWall && !top && dy != 1) continue;
                    boolean cornerColumn = Math.abs(dx) == R && Math.abs(dz) == R;
                    BlockState state;
                    // On dy 1 even wall cells become FLOOR, so the walls start at dy 2. The roof
                    // edge falls through to the wall states.
                    if (top && !onWall) state = SLAB;
                    else if (dy == 1) state = FLOOR;
                    else state = cornerColumn ? WALL : WALL_IN;
                    set(level, x + dx, dy, z + dz, state);
                }
            }
        }

        // This runs after the walls so the ribs and glazing overwrite them.
        facade(level, x, z);
    }

    /**
     * Facade: quartz ribs every fourth block along the outer walls, with a two-high band
     * of amber glazing between the ribs on each storey.  Corners are left as they are.
     */
    private static void facade(ServerLevel level, int x, int z) {
        for (int dy = 2; dy <= TOP_Y; dy++) {
            boolean storeyEdge = false;
            for (int y0 = FLOOR_Y; y0 <= TOP_Y; y0 += STOREY) {
                // With dy capped at TOP_Y, the bands fall at dy 15-16, 21-22 and 27-28.
                if (dy >= y0 + 3 && dy <= y0 + 4) storeyEdge = true;
            }
            for (int dx = -R; dx <= R; dx++) {
                for (int dz = -R; dz <= R; dz++) {
                    boolean edgeX = Math.abs(dx) == R;
                    boolean edgeZ = Math.abs(dz) == R;
                    // This skips interior cells and the four corner columns, which keep the
                    // shell's WALL.
                    if (!(edgeX || edgeZ) || (edgeX && edgeZ)) continue;
                    int along = edgeX ? dz : dx;
                    // along + R runs 0..80, so the modulus never sees a negative. Ribs land on
                    // every offset divisible by 4 because R is.
                    boolean mullion = (along + R) % 4 == 0;
                    if (storeyEdge && !mullion) {
                        set(level, x + dx, dy, z + dz, AMBER);
                    } else if (mullion) {
                        set(level, x + dx, dy, z + dz, WALL);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------

    private static void subBasement(ServerLevel level, int x, int z) {
        int y = 2;
        // With s = 20 the basement box spans ±20, with walls two blocks thick and the ceiling slab
        // at y 9.
        int s = R / 2;
        box(level, x - s, y, z - s, x + s, y, z + s, FLOOR);
        box(level, x - s, y, z - s, x - s + 1, y + 7, z + s, WALL_IN);
        box(level, x + s - 1, y, z - s, x + s, y + 7, z + s, WALL_IN);
        box(level, x - s, y, z - s, x + s, y + 7, z - s + 1, WALL_IN);
        box(level, x - s, y, z + s - 1, x + s, y + 7, z + s, WALL_IN);
        // Ceiling slab.
        box(level, x - s, y + 7, z - s, x + s, y + 7, z + s, SLAB);

        // Opening in the ceiling above the access stair.
        box(level, x + 13, y + 7, z - 19, x + 18, y + 7, z - 6, AIR); // 6x14
        // Gray glass panes hung just under the ceiling.
        for (int i = -16; i <= 16; i += 8) {
            for (int dz : new int[]{-s + 4, s - 4}) {
                set(level, x + i, y + 6, z + dz, Blocks.STAINED_GLASS_PANE.gray().defaultBlockState());
                set(level, x + dz, y + 6, z + i, Blocks.STAINED_GLASS_PANE.gray().defaultBlockState());
            }
        }

        // Black plinth carrying a chronovium block, a redstone block and a torch.
        box(level, x - 3, y + 1, z - 3, x + 3, y + 2, z + 3, BLACK);
        set(level, x, y + 3, z, ModContent.CHRONOVIUM_BLOCK.get().defaultBlockState());
        set(level, x, y + 4, z, REDSTONE);
        set(level, x, y + 5, z, REDSTONE_TORCH);
        // Iron bars hanging from the ceiling on either side of the plinth.
        for (int dz = -2; dz <= 2; dz += 4) {
            for (int dy = 6; dy <= 7; dy++) set(level, x, y + dy, z + dz, CHAIN);
        }
        // Access stair up through the ceiling opening.
        for (int k = 0; k <= 8; k++) {
            // Each step climbs one block and moves one toward +z, from y 3 at z-18 to y 11 at
            // z-10, one block under the first storey floor. inBasementShaft keeps that footprint
            // open above.
            box(level, x + 14, y + 1 + k, z - 18 + k, x + 17, y + 1 + k, z - 18 + k, STAIR_S);
        }
        set(level, x - 8, y + 1, z, Blocks.DARK_OAK_SLAB.defaultBlockState());
        set(level, x - 8, y + 2, z, Blocks.DARK_OAK_SLAB.defaultBlockState());
    }

    // -------------------------------------------------------------------------

    /**
     * Storey floors: quartz deck along the central cross, andesite elsewhere.  The atrium
     * is left open above the ground floor and the stairwells and basement shaft stay
     * clear; an iron-bar rail runs around the atrium edge.
     */
    private static void floors(ServerLevel level, int x, int z) {
        for (int y = FLOOR_Y; y <= ROOF_Y - 1; y += STOREY) {
            for (int dx = -R + 1; dx <= R - 1; dx++) {
                for (int dz = -R + 1; dz <= R - 1; dz++) {
                    // Above the ground level the atrium stays open.
                    if (inAtrium(dx, dz) && y > FLOOR_Y) continue;
                    if (inWell(dx, dz) || inBasementShaft(dx, dz)) continue;
                    boolean walkway = Math.abs(dx) <= 16 || Math.abs(dz) <= 16;
                    set(level, x + dx, y, z + dz, walkway ? DECK : FLOOR);
                }
            }
            // Rail around the atrium edge.
            for (int dx = -(R - 25); dx <= R - 25; dx++) {
                for (int dz = -(R - 25); dz <= R - 25; dz++) {
                    // The rail ring sits at ±15, just outside the atrium glass at ±14. R - 25 only
                    // lines up while R - ATRIUM is 26.
                    boolean rail = dx == -(R - 25) || dx == R - 25 || dz == -(R - 25) || dz == R - 25;
                    if (!rail) continue;
                    // No rail on the corners.
                    if (Math.abs(dx) == R - 25 && Math.abs(dz) == R - 25) continue;
                    // Upper storeys leave gaps where the ramp landings meet the rail.
                    if (y > FLOOR_Y && landingGap(dx, dz)) continue;
                    // The ground floor leaves the south side open.
                    if (y == FLOOR_Y && dz == R - 25) continue;
                    set(level, x + dx, y + 1, z + dz, Blocks.IRON_BARS.defaultBlockState());
                }
            }
        }
    }

    private static boolean inAtrium(int dx, int dz) {
        return Math.abs(dx) <= ATRIUM && Math.abs(dz) <= ATRIUM;
    }

    /** Rows (dz) where the rail and atrium glass open onto a landing, east and west side. */
    private static final int[] LANDING_EAST = {-7, -1, 5};
    private static final int[] LANDING_WEST = {7, 1, -5};

    /** True where an upper-storey guardrail must NOT be placed. */
    private static boolean landingGap(int dx, int dz) {
        // R - 25 is 15, one block outside the atrium. R - 24 reaches the pad end at ATRIUM + 2, so
        // both values depend on R and ATRIUM together.
        for (int z : LANDING_EAST) if (dz == z && dx >= R - 25 && dx <= R - 24) return true;
        for (int z : LANDING_WEST) if (dz == z && dx <= -(R - 25) && dx >= -(R - 24)) return true;
        return false;
    }

    /** The column above the basement access stair, left open on every floor. */
    private static boolean inBasementShaft(int dx, int dz) {
        // This must cover the access stair footprint (x 14..17, z -18..-10).
        return dx >= 14 && dx <= 17 && dz >= -19 && dz <= -10;
    }

    private static boolean inWell(int dx, int dz) {
        return inWell(dx, dz, STAIR_A) || inWell(dx, dz, STAIR_B);
    }

    private static boolean inWell(int dx, int dz, int[][] well) {
        // A well is 9 blocks wide (x0..x0+8) and 11 rows long, from wz to wz + 10*dir inclusive.
        // For STAIR_A that is x 20..28, z 17..27.
        int x0 = well[0][0], wz = well[0][1], zEnd = wz + well[1][0] * 10;
        return dx >= x0 && dx <= x0 + 8 && dz >= Math.min(wz, zEnd) && dz <= Math.max(wz, zEnd);
    }

    private static void atrium(ServerLevel level, int x, int z) {
        // Lit pattern in the atrium floor: the diagonals and the central cross.
        for (int dx = -ATRIUM; dx <= ATRIUM; dx++) {
            for (int dz = -ATRIUM; dz <= ATRIUM; dz++) {
                // This takes cells within one block of |dx| = |dz|, which makes the diagonals
                // three blocks wide.
                boolean diag = Math.abs(Math.abs(dx) - Math.abs(dz)) <= 1;
                boolean axis = dx == 0 || dz == 0;
                if (diag || axis) set(level, x + dx, FLOOR_Y, z + dz, AMBER_LIT);
            }
        }

        for (int y = FLOOR_Y; y <= TOP_Y; y++) {
            // Amber glass around the atrium on every level, open at the landings; the
            // south side starts two blocks up.
            for (int dz = -ATRIUM; dz <= ATRIUM; dz++) {
                for (int dx : new int[]{-ATRIUM, ATRIUM}) {
                    if (!bridgeKeep(dx, dz)) set(level, x + dx, y, z + dz, AMBER);
                }
            }
            for (int dx = -ATRIUM; dx <= ATRIUM; dx++) {
                if (!bridgeKeep(dx, -ATRIUM)) set(level, x + dx, y, z - ATRIUM, AMBER);
                // The south glass starts at FLOOR_Y + 2 = 14, leaving a two-high opening on the
                // ground floor toward the entrance.
                if (y > FLOOR_Y + 1 && !bridgeKeep(dx, ATRIUM)) set(level, x + dx, y, z + ATRIUM, AMBER);
            }
        }

        // Lit triangle on the north atrium wall, widening upward.
        int wallZ = z - ATRIUM;
        for (int y = FLOOR_Y + 4; y <= 26; y++) {
            // Integer division widens the triangle by one block each side every two rows: width 1
            // at y 16-17, width 11 at y 26.
            int spread = (y - (FLOOR_Y + 4)) / 2;
            for (int dx = -spread; dx <= spread; dx++) set(level, x + dx, y, wallZ, AMBER_LIT);
        }
        // Glass band above the triangle.
        for (int dx = -6; dx <= 6; dx++) set(level, x + dx, 28, wallZ, AMBER);

        // Lanterns along the inside of the atrium wall, one above the ground floor.
        for (int i = -12; i <= 12; i += 4) {
            for (int dx : new int[]{-13, 13}) {
                set(level, x + dx, FLOOR_Y + 1, z + i, AMBER_LIT);
            }
            set(level, x + i, FLOOR_Y + 1, z - 13, AMBER_LIT);
        }
    }

    /**
     * Two ramps inside the atrium, one on each side, climbing one block per block from the
     * ground floor to the top storey, with a deck pad out to the rail at each storey.
     */
    private static void atriumStairs(ServerLevel level, int x, int z) {
        // Clear the atrium on the upper storeys.
        for (int y = FLOOR_Y + STOREY; y <= ROOF_Y - STOREY; y += STOREY) {
            // This clears y 18, 24 and 30 inside the atrium before the ramps are laid.
            for (int dx = -ATRIUM; dx <= ATRIUM; dx++) {
                for (int dz = -ATRIUM; dz <= ATRIUM; dz++) {
                    set(level, x + dx, y, z + dz, AIR);
                }
            }
        }
        // East ramp (x +6..+11), climbing toward +z.
        for (int k = 0; k <= STOREY * 3 - 1; k++) {
            // 18 steps take the ramp from y 13 to y 30, the top storey, across z -12..5.
            int yy = FLOOR_Y + 1 + k;
            int zz = -12 + k;
            box(level, x + 6, yy, z + zz, x + 11, yy, z + zz, STAIR_S);
            // The pad test finds storey floors only because FLOOR_Y is a multiple of STOREY, so yy
            // hits 18, 24 and 30. Those steps fall at zz -7, -1 and 5. These must equal
            // LANDING_EAST, or the glass and rail stay shut in front of the pads.
            if (yy % STOREY == 0 && yy > FLOOR_Y) {
                box(level, x + 12, yy, z + zz, x + ATRIUM + 2, yy, z + zz, DECK); // landing pad
            }
        }
        // West ramp (x -11..-6), climbing toward -z.
        for (int k = 0; k <= STOREY * 3 - 1; k++) {
            int yy = FLOOR_Y + 1 + k;
            int zz = 12 - k;
            box(level, x - 11, yy, z + zz, x - 6, yy, z + zz, STAIR_N);
            // This mirrors the east ramp. The pads land at zz 7, 1 and -5, the values in
            // LANDING_WEST.
            if (yy % STOREY == 0 && yy > FLOOR_Y) {
                box(level, x - ATRIUM - 2, yy, z + zz, x - 12, yy, z + zz, DECK); // landing pad
            }
        }
    }

    /**
     * Cells at the landing rows where the atrium glass is left out, so the ramp pads open
     * onto the floor.  Must mirror {@link #atriumStairs}.
     */
    private static boolean bridgeKeep(int dx, int dz) {
        // dx 12..16 is the pad's own span, ATRIUM - 2 to ATRIUM + 2. So the atrium glass at dx ±14
        // is left out only on the pad rows.
        for (int z : LANDING_EAST) if (dz == z && dx >= ATRIUM - 2 && dx <= ATRIUM + 2) return true;
        for (int z : LANDING_WEST) if (dz == z && dx <= -(ATRIUM - 2) && dx >= -(ATRIUM + 2)) return true;
        return false;
    }

    /** Two-flight stairwells in both wells between each pair of storeys. */
    private static void stairwells(ServerLevel level, int x, int z) {
        // Storeys start at y 12, 18 and 24. The flight from 24 ends on the top storey at 30, so no
        // stairwell starts there.
        for (int y = FLOOR_Y; y < TOP_Y; y += STOREY) {
            stairwell(level, x, y, z, STAIR_A);
            stairwell(level, x, y, z, STAIR_B);
        }
    }

    /** One storey of a stairwell: entry landing, flight up, half landing, flight up back, exit landing. */
    private static void stairwell(ServerLevel level, int x, int y, int z, int[][] well) {
        // For STAIR_A at y 12: the entry landing covers z 17..21. Flight 1 climbs to y 15 at z
        // 22..24 on x 20..23. The half landing covers z 24..27 and replaces flight 1's top step at
        // the same height. Flight 2 runs back over z 25..23 on x 25..28, reaching y 18. The exit
        // landing is at z 22.
        int wx = well[0][0], wz = well[0][1], dir = well[1][0];
        // Entry landing, shaft rows 0..4.
        box(level, x + wx, y, z + wz(wz, dir, 0), x + wx + 8, y, z + wz(wz, dir, 4), DECK);
        // Flight 1: three steps up.
        for (int k = 1; k <= 3; k++)
            box(level, x + wx, y + k, z + wz(wz, dir, 4 + k), x + wx + STOREY - 3, y + k, z + wz(wz, dir, 4 + k), dir > 0 ? STAIR_S : STAIR_N);
        // Half landing, shaft rows 7..10.
        box(level, x + wx, y + 3, z + wz(wz, dir, 7), x + wx + 8, y + 3, z + wz(wz, dir, 10), DECK);
        // Flight 2: three steps up, turning back.
        for (int k = 1; k <= 3; k++) {
            int zz = wz(wz, dir, 9 - k);
            box(level, x + wx + 5, y + 3 + k, z + zz, x + wx + 8, y + 3 + k, z + zz, dir > 0 ? STAIR_N : STAIR_S);
        }
        // Exit landing on the storey above, shaft row 5.
        int tz = wz(wz, dir, 5);
        box(level, x + wx + 5, y + STOREY, z + tz, x + wx + 8, y + STOREY, z + tz, DECK);
    }

    /** z offset {@code steps} blocks along the shaft in the well's direction. */
    private static int wz(int wz, int dir, int steps) {
        return wz + dir * steps;
    }

    // -------------------------------------------------------------------------

    private static void offices(ServerLevel level, int x, int z) {
        // Office bands on all four sides, on every storey.
        for (int y = FLOOR_Y; y <= ROOF_Y - 1; y += STOREY) {
            officeBand(level, x, y, z, 1);
            officeBand(level, x, y, z, -1);
            officeBand(level, x, y, z, 2);
            officeBand(level, x, y, z, -2);
        }
        // y 18 is the second storey, FLOOR_Y + STOREY.
        cafeteria(level, x, 18, z);
        records(level, x, FLOOR_Y, z);
    }

    private static void officeBand(ServerLevel level, int x, int y, int z, int side) {
        boolean along = side == 1 || side == -1;
        // Partition posts every 8 blocks, a computer every 4 and a ceiling lantern every 8,
        // skipping the stairwells.  Sides 1/-1 run along x, sides 2/-2 along z.
        int inner = ATRIUM + 3;
        int outer = R - 2;
        if (along) {
            // Sides ±1 put the posts at dz ±18, one row outside the rail, and the computers one
            // row nearer the atrium at ±17. (dx + outer) is never negative, so the modulus holds.
            int dz = side * (inner + 1);
            for (int dx = -outer; dx <= outer; dx++) {
                if (Math.abs(dx) > outer || inWell(dx, dz)) continue;
                if ((dx + outer) % 8 == 0) {
                    for (int dy = 1; dy <= 3; dy++) set(level, x + dx, y + dy, z + dz, GRAY);
                }
                if ((dx + outer) % 4 == 2 && !inWell(dx, dz - side)) {
                    set(level, x + dx, y + 1, z + dz - side, ModContent.COMPUTER.get().defaultBlockState());
                }
                if ((dx + outer) % 8 == 5 && !inWell(dx, dz)) {
                    set(level, x + dx, y + 4, z + dz, AMBER_LIT);
                }
            }
        } else {
            int dx = side * (inner + 1);
            for (int dz = -outer; dz <= outer; dz++) {
                if (inWell(dx, dz)) continue;
                if ((dz + outer) % 8 == 0) {
                    for (int dy = 1; dy <= 3; dy++) set(level, x + dx, y + dy, z + dz, GRAY);
                }
                if ((dz + outer) % 4 == 2 && !inWell(dx - side, dz)) {
                    set(level, x + dx - side, y + 1, z + dz, ModContent.COMPUTER.get().defaultBlockState());
                }
                if ((dz + outer) % 8 == 5 && !inWell(dx, dz)) {
                    set(level, x + dx, y + 4, z + dz, AMBER_LIT);
                }
            }
        }
    }

    private static void cafeteria(ServerLevel level, int x, int y, int z) {
        // Tables with candles and seats, and a serving counter under iron trapdoors; the table
        // rows stop short of the open atrium.
        int cx = x - 14, cz = z - 30;
        // Rows run while the table's far edge stays north of the atrium at z - 14. That gives dz 4
        // and 9, with tables at dx 4, 10 and 16 in each row.
        for (int dz = 4; cz + dz + 2 < z - ATRIUM; dz += 5) {
            for (int dx = 4; dx <= 20; dx += 6) {
                box(level, cx + dx, y + 1, cz + dz, cx + dx + 4, y + 1, cz + dz + 2, Blocks.SPRUCE_PLANKS.defaultBlockState());
                set(level, cx + dx + 2, y + 1, cz + dz + 1, Blocks.CANDLE.defaultBlockState());
                set(level, cx + dx, y + 1, cz + dz + 2, Blocks.SPRUCE_STAIRS.defaultBlockState());
                set(level, cx + dx + 4, y + 1, cz + dz + 2, Blocks.SPRUCE_STAIRS.defaultBlockState());
            }
        }
        box(level, cx + 2, y + 1, cz + 1, cx + 22, y + 2, cz + 3, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        for (int dx = 3; dx <= 21; dx += 3) {
            set(level, cx + dx, y + 3, cz + 2, Blocks.IRON_TRAPDOOR.defaultBlockState());
        }
    }

    private static void records(ServerLevel level, int x, int y, int z) {
        // Bookshelf stacks at x+34.
        for (int dz = 20; dz <= 34; dz += 4) {
            // The stacks at dz 20, 24, 28 and 32 rise seven blocks to y 19, with the lantern at y
            // 20.
            for (int dy = 1; dy <= 7; dy++) {
                set(level, x + 34, y + dy, z + dz, Blocks.BOOKSHELF.defaultBlockState());
            }
            // Lantern on top of each stack.
            set(level, x + 34, y + 8, z + dz, AMBER_LIT);
        }
    }

    private static void entrance(ServerLevel level, int x, int z) {
        // Desk south of the atrium with a computer and a console on it.
        int y = FLOOR_Y;
        box(level, x - 8, y + 1, z + ATRIUM + 5, x + 8, y + 2, z + ATRIUM + 6,
                Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        set(level, x, y + 3, z + ATRIUM + 5, ModContent.COMPUTER.get().defaultBlockState());
        set(level, x + 3, y + 3, z + ATRIUM + 5, ModContent.CONSOLE.get().defaultBlockState());

        // Lantern strips between the atrium and the desk.
        for (int dy = 4; dy <= 6; dy++) {
            for (int dx = -9; dx <= 9; dx++) {
                // The strips sit at dx ±9, ±3 and 0, two rows in front of the desk at z + 17.
                if (Math.abs(dx) == 9 || Math.abs(dx) == 3 || dx == 0) {
                    set(level, x + dx, y + dy, z + ATRIUM + 3, AMBER_LIT);
                }
            }
        }
    }

    /** Two rows of picture frames on the east, west and north atrium walls. */
    private static void pictures(ServerLevel level, int x, int z) {
        BlockState frame = ModContent.TVA_PICTURE.get().defaultBlockState();
        // East frames get art 0, 1, 2 from north to south and west frames get 5, 4, 3. The north
        // wall takes 0 and 5.
        int[] artA = {0, 1, 2, 3, 4, 5};
        for (int i = 0; i < 2; i++) {
            int y = FLOOR_Y + 2 + i * 3;
            for (int j = 0; j < 3; j++) {
                // R - 26 is 14, the atrium glass face, so the frames replace glass panes. This
                // runs after atrium() so the glass does not overwrite them.
                int offset = -10 + j * 10;
                set(level, x + R - 26, y, z + offset, frame.setValue(TvaPictureBlock.ART, artA[j]));
                set(level, x - R + 26, y, z + offset, frame.setValue(TvaPictureBlock.ART, artA[artA.length - 1 - j]));
            }
            set(level, x - 10, y, z - R + 26, frame.setValue(TvaPictureBlock.ART, artA[0]));
            set(level, x + 10, y, z - R + 26, frame.setValue(TvaPictureBlock.ART, artA[5]));
        }
    }

    // -------------------------------------------------------------------------

    private static void box(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    set(level, x, y, z, state);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // This is a full update with neighbour and client notification, so placed blocks react to
        // their surroundings.
        level.setBlockAndUpdate(new BlockPos(x, y, z), state);
    }

    private static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    level.setBlock(new BlockPos(x, y, z), state, 2);
    }
}
