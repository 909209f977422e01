package pl.valretec.rewardstreak.config;

/**
 * The menu's opening animations, built by GuiAnimationSequence.
 */
public enum GuiAnimationStyle {
    PREMIUM_SWEEP,
    RAINBOW_CASCADE
}
