// Stand-in of the host (Minecraft): every state of a block, made once, so states compare with ==.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * States are built once per block in builder order and looked up by their exact value map.
 */
public final class StateDefinition<O, S> {
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues;

    private StateDefinition(List<S> states, Map<Map<Property<?>, Comparable<?>>, S> byValues) {
        this.states = states;
        this.byValues = byValues;
    }

    public S any() { return states.get(0); }

    S with(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static final class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        /**
         * No checks here; the game's builder rejects a property whose name is already added.
         */
        public Builder<O, S> add(Property<?>... props) {
            properties.addAll(List.of(props));
            return this;
        }

        /** Builds every combination of values for a block. */
        @SuppressWarnings("unchecked")
        public StateDefinition<Block, BlockState> create(Block block) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (Property<?> p : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> c : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                        m.put(p, v);
                        next.add(m);
                    }
                }
                combos = next;
            }
            List<BlockState> states = new ArrayList<>();
            Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();
            StateDefinition<Block, BlockState> def = new StateDefinition<>(states, byValues);
            for (Map<Property<?>, Comparable<?>> c : combos) {
                BlockState s = new BlockState(block, c, def);
                states.add(s);
                byValues.put(c, s);
            }
            return def;
        }
    }
}
