/*
 * Has no members; SessionPool keeps one instance in its clock field.
 */
package scheduling;

public final class SessionClock {
}
