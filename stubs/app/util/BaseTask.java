// Stand-in for the task base class that DefaultTask extends: only what DefaultTask needs (a no-argument constructor).
package app.util;

public class BaseTask {
}
