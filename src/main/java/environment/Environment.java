package environment;

/**
 * The environment a session is created for.
 */
public class Environment {
}
