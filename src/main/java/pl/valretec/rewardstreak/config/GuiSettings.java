package pl.valretec.rewardstreak.config;

import java.util.Map;

/**
 * The streak menu. Buttons are keyed by their config name and kept in config order.
 */
public record GuiSettings(int size, String title, Map<String, GuiButtonConfig> buttons, GuiAnimationSettings animation) {
}
