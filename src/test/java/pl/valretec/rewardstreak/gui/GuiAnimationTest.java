/*
 * Checks GuiAnimationSequence's two reveal styles and RewardStreakInventoryHolder's click lock
 * without a server. Each frame has a tick, placements that map a display slot to the home slot
 * whose item it shows, and the slots that are ready so far. The tests read when each slot first
 * becomes ready, the path an item takes, and the end state. They use a 45-slot menu with five
 * button slots, three of which are action buttons.
 */
package pl.valretec.rewardstreak.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pl.valretec.rewardstreak.config.GuiAction;

class GuiAnimationTest {
    private static final Set<Integer> SLOTS = Set.of(11, 13, 15, 30, 34);
    private static final Set<Integer> ACTIONS = Set.of(13, 30, 34);
    /**
     * Every item on its own slot: the settled state.
     */
    private static final Map<Integer, Integer> HOME = Map.of(11, 11, 13, 13, 15, 15, 30, 30, 34, 34);

    /**
     * Returns the tick of the first frame whose ready set holds the slot. orElseThrow fails the
     * test if the slot never becomes ready.
     */
    private static int readyTick(GuiAnimationSequence sequence, int slot) {
        return sequence.frames().stream().filter(frame -> frame.readySlots().contains(slot)).findFirst().orElseThrow().tick();
    }

    @Test
    void premiumSweepRevealsByDistanceAndWalksActionsFromTheCentre() {
        GuiAnimationSequence sweep = GuiAnimationSequence.premiumSweep(45, SLOTS, ACTIONS, 2, 1);
        // Order by distance from 22: 13, 30, 11, 15, 34, one tick apart; actions walk 2 ticks a cell.
        assertEquals(List.of(2, 5, 2, 3, 12), List.of(readyTick(sweep, 13), readyTick(sweep, 30), readyTick(sweep, 11),
                readyTick(sweep, 15), readyTick(sweep, 34)));
        // Lists, in frame order, every display slot where home slot 34's item is drawn.
        List<Integer> pathOf34 = sweep.frames().stream().flatMap(frame -> frame.placements().entrySet().stream())
                .filter(placement -> placement.getValue() == 34).map(Map.Entry::getKey).toList();
        // Item 34 takes one-cell steps on the 9-wide grid: three to the right along the middle
        // row, then one down, since 25 + 9 = 34.
        assertEquals(List.of(22, 23, 24, 25, 34), pathOf34);
        // The duration equals the last ready tick, which is slot 34's tick 12.
        assertEquals(12, sweep.durationTicks());
        assertEquals(HOME, sweep.finalPlacementState());
        assertEquals(SLOTS, sweep.readySlotsAtEnd());
    }

    @Test
    void rainbowCascadeWarmsUpSweepsThenSettlesPlainSlotsFirst() {
        GuiAnimationSequence cascade = GuiAnimationSequence.rainbowCascade(45, SLOTS, ACTIONS, 2, 3);
        assertEquals(HOME, cascade.frames().get(8).placements(), "the ninth warmup frame at tick 16");
        // Warmup frames are 2 ticks apart from tick 0, so index 8 falls on tick 16.
        assertEquals(16, cascade.frames().get(8).tick());
        Map<Integer, Integer> firstSweep = cascade.frames().get(9).placements();
        assertEquals(List.of(13, 30, 34), List.of(firstSweep.get(12), firstSweep.get(14), firstSweep.get(32)));
        // Plain slots 11 and 15 settle before the action slots 13, 30 and 34, with each ready tick
        // 3 after the one before.
        assertEquals(List.of(34, 37, 40, 43, 46), List.of(readyTick(cascade, 11), readyTick(cascade, 15),
                readyTick(cascade, 13), readyTick(cascade, 30), readyTick(cascade, 34)));
        assertEquals(46, cascade.durationTicks());
        assertEquals(HOME, cascade.finalPlacementState(), "no overlay icon stays on the orbit");
    }

    @Test
    void clickLockAnswersOnlyRevealedSlots() {
        // Only slots 13 and 34 carry actions.
        RewardStreakInventoryHolder holder = new RewardStreakInventoryHolder(Map.of(13, GuiAction.CLAIM, 34, GuiAction.CLOSE));
        holder.beginAnimation(true);
        holder.revealSlot(13);
        // While locked, only the revealed slot 13 answers. Unrevealed 34 and out-of-range -1 both
        // give NONE.
        assertEquals(List.of(GuiAction.CLAIM, GuiAction.NONE, GuiAction.NONE),
                List.of(holder.actionAt(13), holder.actionAt(34), holder.actionAt(-1)));
        holder.revealAll();
        assertEquals(GuiAction.CLOSE, holder.actionAt(34));
        holder.beginAnimation(false);
        assertEquals(GuiAction.CLOSE, holder.actionAt(34), "without the lock every slot answers");
    }
}
