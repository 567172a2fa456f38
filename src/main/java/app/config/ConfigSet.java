package app.config;

/**
 * The configuration that ConfigHolder hands out.
 */
public interface ConfigSet {
}
