package loaders;

import androidx.lifecycle.MutableLiveData;
import loading.LoadTask;

/** A loader whose current task delivers its result to target. */
public class AsyncLoader {
    public LoadTask task;
    public LoadTask cancellingTask;
    public boolean abandoned;
    public MutableLiveData<Object> target;

    /** Starts the pending task once no cancelled task is still finishing. */
    public void executePendingTask() {
        // Status 1 moves to 2 only while no cancelled task is finishing; with a null task nothing
        // happens.
        if (cancellingTask == null && task != null && task.status == 1) task.status = 2;
    }
}
