package com.fenrivo.mmo.common.task;

import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;
import com.fenrivo.mmo.common.util.L;

import java.util.ArrayList;

/**
 * TaskExecutor is used for unified delayed tasks execution from the game's thread
 *
 * Use addTask() method to add a delayed task for the specified EventReceiver. Its onEvent()
 * method won't be called immediately, but by the first execute() after the delayTime period.
 * Provide delayTime = -1 to execute a task on the next execute().
 *
 * Use removeTask() to cancel delayed tasks of a receiver: all of them, those with one event, or
 * those with one event type.
 */
public class TaskExecutor {
    private int TASKS_SIZE = 100;
    private int lastTaskNr = 0;
    private final double speed = 1;
    private final ArrayList<Task> threadTasks = new ArrayList<>();
    private boolean released = false;

    public TaskExecutor() {
        for (int i = 0; i < TASKS_SIZE; i++) {
            threadTasks.add(new Task());
        }
    }

    /**
     * The factor on every delay and animation time; 1 is normal speed.
     */
    public double getSpeed() {
        return speed;
    }

    synchronized public void execute() {
        try {
            final long currentTime = System.currentTimeMillis();
            // Only the first TASKS_SIZE slots are run; the counter grows with the pool, so new
            // slots are covered.
            for (int i = 0; i < TASKS_SIZE; i++) {
                threadTasks.get(i).execute(currentTime);
            }
        } catch (NullPointerException exc) {
            if (!released) {
                throw exc;
            }
        }
    }

    synchronized public void addTask(EventReceiver playable, Event event, long delayTime) {
        if (!released) {
            // -1 restarts the search at slot 0, so the task runs early in the next execute().
            if (delayTime == -1) {
                lastTaskNr = 0;
            }
            // Round-robin search for a free slot starting at lastTaskNr, wrapping at TASKS_SIZE,
            // at most TASKS_SIZE tries.
            for (int tryCount = 0; tryCount < TASKS_SIZE; tryCount++) {
                Task task = threadTasks.get(lastTaskNr);
                if (++lastTaskNr >= TASKS_SIZE) {
                    lastTaskNr = 0;
                }
                if (task.isEmpty()) {
                    // The delay is scaled by speed and truncated.
                    task.setTask(playable, event, System.currentTimeMillis(), (long) (delayTime * speed));
                    return;
                }
            }

            //create new task, because others are busy
            Task task = new Task();
            threadTasks.add(task);
            task.setTask(playable, event, System.currentTimeMillis(), (long) (delayTime * speed));
            L.d("increase tasks size to=" + TASKS_SIZE);
            TASKS_SIZE++;
        }
    }

    public void removeTask(EventReceiver playable, Event event) {
        remove(playable, event, -1);
    }

    public void removeTask(EventReceiver playable, int eventType) {
        remove(playable, null, eventType);
    }

    public void removeTask(EventReceiver playable) {
        remove(playable, null, -1);
    }

    synchronized private void remove(EventReceiver playable, Event event, int eventType) {
        for (Task task : threadTasks) {
            if (task.isFor(playable, event, eventType)) {
                task.clear();
            }
        }
    }

    /**
     * After this, addTask ignores new tasks.
     */
    public synchronized void release() {
        for (Task task : threadTasks) {
            task.clear();
        }
        released = true;
    }
}
