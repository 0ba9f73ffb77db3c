// Stand-in for the task queue whose callback TaskRunner kind 0 fires: only what TaskRunner calls.
package app.util;

public final class TaskQueue {
    public interface TaskCallback {
        void onFinished();
    }
}
