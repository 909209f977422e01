package pl.valretec.rewardstreak.config;

/**
 * The menu's opening animation; with clickLock a slot answers clicks only once revealed.
 */
public record GuiAnimationSettings(
        boolean active,
        GuiAnimationStyle style,
        int intervalTicks,
        int staggerTicks,
        boolean clickLock,
        GuiAnimationSoundSettings sound
) {
}
