package pl.valretec.rewardstreak.config;

import java.util.List;

/**
 * A menu button as configured; customModelData is used only when positive.
 */
public record GuiButtonConfig(
        int slot,
        String material,
        String name,
        List<String> lore,
        Integer customModelData,
        GuiAction action
) {
}
