// Stand-in for the session type ItemRegistry takes: a type only.
package session;

public class Session {
}
