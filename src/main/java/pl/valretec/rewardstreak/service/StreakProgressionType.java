/*
 * The four ways a claim can start, extend or reset a streak.
 */
package pl.valretec.rewardstreak.service;

public enum StreakProgressionType {
    FIRST_CLAIM,
    CONTINUE,
    CONTINUE_USING_SAVE,
    RESET
}
