/*
 * Unchecked exception the repositories use to report storage failures, with or without the
 * underlying cause.
 */
package pl.valretec.rewardstreak.repository;

public final class RepositoryException extends RuntimeException {

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public RepositoryException(String message) {
        super(message);
    }
}
