/*
 * Checks the claim rules without a server. StreakProgressionResolver uses the streak, the saves
 * and the claim window to decide whether a claim starts, continues, continues by spending saves,
 * or resets. SaveService decides whether the claim earns a save. RewardService.canFitItems tests
 * whether reward items fit into a storage array.
 */
package pl.valretec.rewardstreak.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import pl.valretec.rewardstreak.config.SaveSettings;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.time.ClaimWindow;

class ClaimRulesTest {
    /**
     * In the cases below, 3 acts as the save cap, 7 as the claim interval that earns a save, and
     * the first flag as auto-consume.
     */
    private static final SaveSettings SAVES = new SaveSettings(3, 7, true, true, true);

    private static PlayerData player(int streak, int saves) {
        // The streak value is used for both the current and the best streak.
        return new PlayerData(UUID.randomUUID(), "Steve", streak, streak, saves, 1, "1", 6, 0, 0, 0, 0);
    }

    private static ClaimWindow window(boolean first, int missed) {
        // The last argument is the number of missed days.
        return new ClaimWindow(true, first, "2", Instant.now(), missed);
    }

    @Test
    void progressionStartsContinuesUsesSavesOrResets() {
        StreakProgressionResolver resolver = new StreakProgressionResolver();
        assertEquals(new StreakProgressionResult(StreakProgressionType.FIRST_CLAIM, 1, 0),
                resolver.resolve(player(0, 0), window(true, 0), SAVES));
        assertEquals(new StreakProgressionResult(StreakProgressionType.CONTINUE, 5, 0),
                resolver.resolve(player(4, 0), window(false, 0), SAVES));
        // Two missed days are covered by two saves, so the streak goes from 4 to 5 and both saves
        // are spent.
        assertEquals(new StreakProgressionResult(StreakProgressionType.CONTINUE_USING_SAVE, 5, 2),
                resolver.resolve(player(4, 2), window(false, 2), SAVES));
        // One save cannot cover two missed days. The streak resets to 1 and no save is spent.
        assertEquals(new StreakProgressionResult(StreakProgressionType.RESET, 1, 0),
                resolver.resolve(player(4, 1), window(false, 2), SAVES), "saves must cover every missed day");
        // With auto-consume off, the streak resets even though the saves would cover the gap.
        assertEquals(StreakProgressionType.RESET, resolver.resolve(player(4, 2), window(false, 1),
                new SaveSettings(3, 7, false, true, true)).type(), "saves are only used with auto-consume");
    }

    @Test
    void aSaveIsEarnedEveryNthClaimBelowTheCapAfterConsumption() {
        SaveService service = new SaveService(SAVES);
        StreakProgressionResult plain = new StreakProgressionResult(StreakProgressionType.CONTINUE, 2, 0);
        // The third argument, 7, is a multiple of 7, so a save is earned. 8 on the next line is
        // not.
        assertEquals(new SaveRewardResult(1, true, 0), service.applyAfterClaim(player(1, 0), plain, 7));
        assertEquals(new SaveRewardResult(0, false, 0), service.applyAfterClaim(player(1, 0), plain, 8));
        // 14 is a multiple of 7, but the player is already at the cap of 3, so no save is earned.
        assertEquals(new SaveRewardResult(3, false, 0), service.applyAfterClaim(player(1, 3), plain, 14));
        StreakProgressionResult usingOne = new StreakProgressionResult(StreakProgressionType.CONTINUE_USING_SAVE, 2, 1);
        // Spending one save first drops the count to 2. Earning at 14 brings it back to 3 and
        // reports 1 consumed.
        assertEquals(new SaveRewardResult(3, true, 1), service.applyAfterClaim(player(1, 3), usingOne, 14));
        // An interval of 0 never earns a save.
        assertFalse(new SaveService(new SaveSettings(3, 0, true, true, true)).applyAfterClaim(player(1, 0), plain, 7).earnedSave());
    }

    @Test
    void itemsFitByMergingThenByEmptySlots() {
        ItemStack[] storage = {new ItemStack(Material.EMERALD, 60), null};
        // 68 emeralds fit: 4 top up the stack to 64, and 64 go into the empty slot.
        assertTrue(RewardService.canFitItems(storage, List.of(new ItemStack(Material.EMERALD, 68))));
        assertFalse(RewardService.canFitItems(storage, List.of(new ItemStack(Material.EMERALD, 69))));
        // The emerald stack accepts neither item, so the diamond takes the only empty slot and the
        // gold ingot has nowhere to go.
        assertFalse(RewardService.canFitItems(storage, List.of(new ItemStack(Material.DIAMOND, 1), new ItemStack(Material.GOLD_INGOT, 1))),
                "earlier items take the space later ones need");
        // A totem stacks to 1, so two totems need two slots.
        assertFalse(RewardService.canFitItems(new ItemStack[] {null}, List.of(new ItemStack(Material.TOTEM_OF_UNDYING, 2))),
                "stacks never pass their max stack size");
        assertEquals(60, storage[0].getAmount(), "the check works on copies");
    }
}
