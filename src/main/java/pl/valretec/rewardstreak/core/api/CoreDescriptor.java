/*
 * Immutable identity of a core runtime; withSourceType returns a copy that differs only in its
 * source type.
 */
package pl.valretec.rewardstreak.core.api;

public record CoreDescriptor(
        String runtimeId,
        String runtimeVersion,
        int runtimeApiVersion,
        long releaseSequence,
        CoreSourceType sourceType
) {

    public CoreDescriptor withSourceType(CoreSourceType updatedSourceType) {
        return new CoreDescriptor(runtimeId, runtimeVersion, runtimeApiVersion, releaseSequence, updatedSourceType);
    }
}
