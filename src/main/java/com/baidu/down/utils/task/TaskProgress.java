package com.baidu.down.utils.task;

/**
 * Mutable progress record. The fields are package-visible and are not synchronized.
 */
final class TaskProgress {
    long bytesDone;
    int state;

    private TaskProgress() {
        this.bytesDone = 0L;
        // State starts at -1, so a fresh record never reads as state 0.
        this.state = -1;
    }

    // Lets code outside this class reach the private constructor.
    public TaskProgress(TaskProgressAccess access) {
        this();
    }
}
