package pl.valretec.rewardstreak.config;

/**
 * What a click on a menu slot does; NONE does nothing.
 */
public enum GuiAction {
    CLAIM,
    TOP,
    TOP_BEST,
    TOP_CURRENT,
    BACK,
    CLOSE,
    NONE
}
