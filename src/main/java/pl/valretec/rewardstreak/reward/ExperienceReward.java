/*
 * Experience to grant; counts as empty when neither value is positive.
 */
package pl.valretec.rewardstreak.reward;

public record ExperienceReward(int levels, int points) {
    public boolean isEmpty() {
        return levels <= 0 && points <= 0;
    }
}
