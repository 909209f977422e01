/*
 * Holds what is needed to build one rewarded item stack.
 */
package pl.valretec.rewardstreak.reward;

import java.util.List;

public record ItemReward(String material, int amount, String name, List<String> lore, Integer customModelData) {
}
