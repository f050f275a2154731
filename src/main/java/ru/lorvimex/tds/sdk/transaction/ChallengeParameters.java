/*
 * Has no members, so an instance carries nothing but its own identity.
 */
package ru.lorvimex.tds.sdk.transaction;


public class ChallengeParameters implements q3.ChallengeParameters {
}
