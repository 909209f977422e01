/*
 * Availability flag plus reason text; unhealthy() substitutes "unhealthy" for a null or blank
 * reason.
 */
package pl.valretec.rewardstreak.core.api;

public record CoreHealth(boolean available, String reason) {

    public static CoreHealth healthy() {
        return new CoreHealth(true, "healthy");
    }

    public static CoreHealth unhealthy(String reason) {
        return new CoreHealth(false, reason == null || reason.isBlank() ? "unhealthy" : reason);
    }
}
