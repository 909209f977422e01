/*
 * Names where a claim came from; ClaimService prints it in its debug log line.
 */
package pl.valretec.rewardstreak.service;

public enum ClaimTrigger {
    COMMAND,
    GUI,
    JOIN,
    ADMIN
}
