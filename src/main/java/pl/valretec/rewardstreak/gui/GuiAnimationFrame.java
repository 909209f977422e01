/*
 * One animation step at a tick: slots to clear, slot-to-icon placements and ready slots, stored as
 * unmodifiable copies that reject null elements.
 */
package pl.valretec.rewardstreak.gui;

import java.util.Map;
import java.util.Set;

public record GuiAnimationFrame(
        int tick,
        Set<Integer> clearSlots,
        Map<Integer, Integer> placements,
        Set<Integer> readySlots
) {

    public GuiAnimationFrame(int tick, Set<Integer> clearSlots, Map<Integer, Integer> placements, Set<Integer> readySlots) {
        this.tick = tick;
        this.clearSlots = Set.copyOf(clearSlots);
        this.placements = Map.copyOf(placements);
        this.readySlots = Set.copyOf(readySlots);
    }
}
