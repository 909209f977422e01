/*
 * Builds inventory-slot animations as timed frames and replays them to work out the end state.
 * Both factories gather steps into one FrameBuilder per tick. The constructor then sorts the built
 * frames by tick and takes the largest tick as the duration. Slots sit on a grid nine columns
 * wide, and item slots are ordered by Manhattan distance from an origin.
 */
package pl.valretec.rewardstreak.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GuiAnimationSequence {

    private final List<GuiAnimationFrame> frames;
    private final int durationTicks;

    private GuiAnimationSequence(List<GuiAnimationFrame> frames) {
        // The sort is needed because builders are created in the order steps touch them. A
        // traveling slot's later path steps can have larger ticks than the start tick of the next
        // slot.
        this.frames = List.copyOf(frames.stream()
                .sorted(Comparator.comparingInt(GuiAnimationFrame::tick))
                .toList());
        // An empty sequence has duration 0. Otherwise the duration is the tick of the last frame,
        // not the tick after it.
        durationTicks = this.frames.stream()
                .mapToInt(GuiAnimationFrame::tick)
                .max()
                .orElse(0);
    }

    /**
     * Slots start actionDelay ticks apart in wave order. Non-traveling slots appear in place at
     * once. Traveling slots move an icon along a path from the origin and become ready on arrival.
     * Example: with delay 2 and speed 1, the third slot on a 3-cell path starts at tick 4 and is
     * ready at tick 6.
     */
    public static GuiAnimationSequence premiumSweep(
            int size,
            Set<Integer> orderedSlots,
            Set<Integer> travelingSlots,
            int travelSpeedTicks,
            int actionDelayTicks
    ) {
        // Speed is clamped to at least 1 so that path steps never share a tick. A delay of 0
        // starts every slot together.
        int safeTravelSpeed = Math.max(1, travelSpeedTicks);
        int safeActionDelay = Math.max(0, actionDelayTicks);
        // Animations spread out from slot 22, or the middle slot of smaller inventories.
        int origin = nearestExistingSlot(size, 22);
        // Out-of-range slots are dropped and ties are broken by slot number. With origin 22, slots
        // 13, 21, 23 and 31 all have band 1 and keep that order.
        List<Integer> sortedSlots = orderedSlots.stream()
                .filter(slot -> slot >= 0 && slot < size)
                .sorted(Comparator.comparingInt((Integer slot) -> waveBand(slot, origin))
                        .thenComparingInt(Integer::intValue))
                .toList();
        Map<Integer, FrameBuilder> builders = new LinkedHashMap<>();

        for (int index = 0; index < sortedSlots.size(); index++) {
            int targetSlot = sortedSlots.get(index);
            int startTick = index * safeActionDelay;
            if (!travelingSlots.contains(targetSlot)) {
                builder(builders, startTick).place(targetSlot, targetSlot).ready(targetSlot);
                continue;
            }

            List<Integer> path = path(origin, targetSlot, size);
            for (int step = 0; step < path.size(); step++) {
                FrameBuilder frame = builder(builders, startTick + step * safeTravelSpeed);
                // Clearing the cell the icon just left keeps one moving copy visible.
                if (step > 0) {
                    frame.clear(path.get(step - 1));
                }
                frame.place(path.get(step), targetSlot);
                if (step == path.size() - 1) {
                    frame.ready(targetSlot);
                }
            }
        }

        return new GuiAnimationSequence(builders.values().stream().map(FrameBuilder::build).toList());
    }

    /**
     * Runs in three phases: nine warm-up frames, eight sweep frames with overlay icons circling
     * the origin, then a settle in which slots become ready one per settleSpeed ticks. Example: a
     * stream speed of 2 puts warm-up at ticks 0 to 16, the sweep at 18 to 32 and the settle from
     * 34.
     */
    public static GuiAnimationSequence rainbowCascade(
            int size,
            Set<Integer> orderedSlots,
            Set<Integer> overlaySlots,
            int streamSpeedTicks,
            int settleSpeedTicks
    ) {
        int safeStreamSpeed = Math.max(1, streamSpeedTicks);
        int safeSettleSpeed = Math.max(1, settleSpeedTicks);
        int origin = nearestExistingSlot(size, 22);
        List<Integer> sortedSlots = orderedSlots.stream()
                .filter(slot -> slot >= 0 && slot < size)
                .sorted(Comparator.comparingInt((Integer slot) -> waveBand(slot, origin))
                        .thenComparingInt(Integer::intValue))
                .toList();
        // False sorts before true, so non-overlay slots settle before overlay slots, each group in
        // wave order.
        List<Integer> finalOrder = sortedSlots.stream()
                .sorted(Comparator.comparing((Integer slot) -> overlaySlots.contains(slot))
                        .thenComparingInt(slot -> waveBand(slot, origin))
                        .thenComparingInt(Integer::intValue))
                .toList();
        // Icons sweep in the order 13, 30, 34, then any others by number; this list is not limited
        // to orderedSlots.
        List<Integer> sweepOrder = overlaySlots.stream()
                .filter(slot -> slot >= 0 && slot < size)
                .sorted(Comparator.comparingInt((Integer slot) -> actionPriority(slot))
                        .thenComparingInt(Integer::intValue))
                .toList();
        // With origin 22 in a 54-slot inventory the ring is 12, 13, 14, 23, 32, 31, 30, 21. Near
        // an edge, clamping repeats cells, distinct() drops them, and the ring shrinks.
        List<Integer> orbit = orbitSlots(origin, size);
        Map<Integer, FrameBuilder> builders = new LinkedHashMap<>();

        int warmupFrames = 9;
        for (int step = 0; step < warmupFrames; step++) {
            FrameBuilder frame = builder(builders, step * safeStreamSpeed);
            for (int slot : sortedSlots) {
                frame.place(slot, slot);
            }
        }

        int sweepStart = warmupFrames * safeStreamSpeed;
        int sweepSteps = 8;
        for (int step = 0; step < sweepSteps; step++) {
            FrameBuilder frame = builder(builders, sweepStart + step * safeStreamSpeed);
            for (int slot : sortedSlots) {
                frame.place(slot, slot);
            }
            // Icon i sits at ring index step + 2i, so consecutive icons stay two cells apart. Each
            // step clears the icon's previous index, and adding orbit.size() keeps the modulo
            // non-negative.
            for (int actionIndex = 0; actionIndex < sweepOrder.size(); actionIndex++) {
                if (step > 0) {
                    frame.clear(orbit.get((step + actionIndex * 2 - 1 + orbit.size()) % orbit.size()));
                }
                frame.place(orbit.get((step + actionIndex * 2) % orbit.size()), sweepOrder.get(actionIndex));
            }
        }

        int settleStart = sweepStart + sweepSteps * safeStreamSpeed;
        // The overlay icons leave the orbit as the settle begins. A cell that is itself an item
        // slot is overwritten when that slot settles.
        for (int actionIndex = 0; actionIndex < sweepOrder.size(); actionIndex++) {
            // Uses the sweep formula at its last step. With a ring of 8, icon 0 last stood at
            // index 7 and icon 1 at index 1.
            int lastCell = orbit.get((sweepSteps - 1 + actionIndex * 2) % orbit.size());
            if (!sortedSlots.contains(lastCell)) {
                builder(builders, settleStart).clear(lastCell);
            }
        }
        for (int index = 0; index < finalOrder.size(); index++) {
            int slot = finalOrder.get(index);
            // finalOrder entry k settles at settleStart + k * settleSpeed.
            builder(builders, settleStart + index * safeSettleSpeed).place(slot, slot).ready(slot);
        }

        return new GuiAnimationSequence(builders.values().stream().map(FrameBuilder::build).toList());
    }

    public List<GuiAnimationFrame> frames() {
        return frames;
    }

    public int durationTicks() {
        return durationTicks;
    }

    /**
     * Replays the frames in tick order, applying clears before placements. Afterwards every slot
     * ever marked ready is forced to show its own icon, even if a later frame changed it.
     */
    public Map<Integer, Integer> finalPlacementState() {
        Map<Integer, Integer> state = new LinkedHashMap<>();
        Set<Integer> readySlots = new HashSet<>();
        for (GuiAnimationFrame frame : frames) {
            for (Integer slot : frame.clearSlots()) {
                state.remove(slot);
            }
            state.putAll(frame.placements());
            readySlots.addAll(frame.readySlots());
        }
        for (Integer slot : readySlots) {
            state.put(slot, slot);
        }
        return Map.copyOf(state);
    }

    /**
     * Union over all frames, because no frame ever revokes readiness.
     */
    public Set<Integer> readySlotsAtEnd() {
        Set<Integer> slots = new HashSet<>();
        for (GuiAnimationFrame frame : frames) {
            slots.addAll(frame.readySlots());
        }
        return Set.copyOf(slots);
    }

    /**
     * Steps scheduled on the same tick share one builder and so merge into one frame.
     */
    private static FrameBuilder builder(Map<Integer, FrameBuilder> builders, int tick) {
        return builders.computeIfAbsent(tick, FrameBuilder::new);
    }

    /**
     * Size 27 keeps 22, while size 9 falls back to size / 2, which is 4.
     */
    private static int nearestExistingSlot(int size, int preferredSlot) {
        if (preferredSlot < size) {
            return preferredSlot;
        }
        return Math.max(0, size / 2);
    }

    /**
     * Manhattan distance on a 9-column grid: slot 4 is 2 rows and 0 columns from 22, giving band
     * 2.
     */
    private static int waveBand(int slot, int origin) {
        return Math.abs(slot / 9 - origin / 9) + Math.abs(slot % 9 - origin % 9);
    }

    private static int actionPriority(int slot) {
        return switch (slot) {
            case 13 -> 0;
            case 30 -> 1;
            case 34 -> 2;
            default -> 10;
        };
    }

    private static List<Integer> orbitSlots(int center, int size) {
        int row = center / 9;
        int column = center % 9;
        return List.of(
                normalizeSlot(row - 1, column - 1, size),
                normalizeSlot(row - 1, column, size),
                normalizeSlot(row - 1, column + 1, size),
                normalizeSlot(row, column + 1, size),
                normalizeSlot(row + 1, column + 1, size),
                normalizeSlot(row + 1, column, size),
                normalizeSlot(row + 1, column - 1, size),
                normalizeSlot(row, column - 1, size)
        ).stream().distinct().toList();
    }

    /**
     * Walks first along the origin's row to the target column and then along that column. Example:
     * from 22 to 10 the path is 22, 21, 20, 19, 10.
     */
    private static List<Integer> path(int origin, int target, int size) {
        List<Integer> path = new ArrayList<>();
        int row = origin / 9;
        int column = origin % 9;
        int targetRow = target / 9;
        int targetColumn = target % 9;
        path.add(normalizeSlot(row, column, size));
        while (column != targetColumn) {
            column += column < targetColumn ? 1 : -1;
            path.add(normalizeSlot(row, column, size));
        }
        while (row != targetRow) {
            row += row < targetRow ? 1 : -1;
            path.add(normalizeSlot(row, column, size));
        }
        // When clamping keeps the walk off the target, the target is appended as a final jump.
        if (path.get(path.size() - 1) != target) {
            path.add(target);
        }
        return path.stream().distinct().toList();
    }

    /**
     * Clamps the row to the full rows available, at least one, and the column to 0..8, then caps
     * the result at size - 1. Example: size 27, row 5, column 10 gives 26.
     */
    private static int normalizeSlot(int row, int column, int size) {
        int maxRow = Math.max(1, size / 9);
        int safeRow = Math.max(0, Math.min(maxRow - 1, row));
        int safeColumn = Math.max(0, Math.min(8, column));
        return Math.min(size - 1, safeRow * 9 + safeColumn);
    }

    private static final class FrameBuilder {
        private final int tick;
        private final Set<Integer> clearSlots = new HashSet<>();
        private final Map<Integer, Integer> placements = new LinkedHashMap<>();
        private final Set<Integer> readySlots = new HashSet<>();

        private FrameBuilder(int tick) {
            this.tick = tick;
        }

        private FrameBuilder clear(int slot) {
            clearSlots.add(slot);
            return this;
        }

        private FrameBuilder place(int slot, int iconSlot) {
            // A later placement on the same slot in this tick replaces the earlier one.
            placements.put(slot, iconSlot);
            return this;
        }

        private FrameBuilder ready(int slot) {
            readySlots.add(slot);
            return this;
        }

        private GuiAnimationFrame build() {
            return new GuiAnimationFrame(tick, clearSlots, placements, readySlots);
        }
    }
}
