/*
 * Groups everything one reward grants (commands, items, experience and a message-only flag); two
 * bundles combine into one through merge.
 */
package pl.valretec.rewardstreak.reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record RewardBundle(List<String> commands,
                            List<ItemReward> items,
                            ExperienceReward experience,
                            boolean messageOnly) {
    /**
     * Both lists are copied into unmodifiable lists, so later changes to the caller's lists do not
     * show; List.copyOf rejects a null list or null elements.
     */
    public RewardBundle {
        commands = List.copyOf(commands);
        items = List.copyOf(items);
    }

    public static RewardBundle empty() {
        return new RewardBundle(List.of(), List.of(), new ExperienceReward(0, 0), false);
    }

    public boolean isEmpty() {
        // A message-only bundle is not empty even when it has no commands, items or experience.
        return commands.isEmpty() && items.isEmpty() && experience.isEmpty() && !messageOnly;
    }

    /**
     * Lists are joined in this-then-other order and experience is added field by field, e.g. (2
     * levels, 10 points) with (3, 5) gives (5, 15); messageOnly is set if either bundle has it.
     */
    public RewardBundle merge(RewardBundle other) {
        List<String> mergedCommands = new ArrayList<>(commands);
        mergedCommands.addAll(other.commands);
        List<ItemReward> mergedItems = new ArrayList<>(items);
        mergedItems.addAll(other.items);
        ExperienceReward mergedExperience = new ExperienceReward(
                experience.levels() + other.experience.levels(),
                experience.points() + other.experience.points()
        );
        return new RewardBundle(
                Collections.unmodifiableList(mergedCommands),
                Collections.unmodifiableList(mergedItems),
                mergedExperience,
                messageOnly || other.messageOnly
        );
    }
}
