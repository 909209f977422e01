package pl.valretec.rewardstreak.config;

/**
 * Sound names for the animation's start, its frames and its end; a blank name plays nothing.
 */
public record GuiAnimationSoundSettings(boolean enabled, String open, String tick, String complete) {
}
