/*
 * Final concrete subclass of BaseTask that declares no members of its own.
 */
package app.util;

public final class DefaultTask extends BaseTask {
}
