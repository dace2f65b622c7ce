package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.util.L;

import java.util.ArrayList;

/**
 * TaskExecutor is used for unified delayed tasks execution from the game's thread
 *
 * Use addTask() method to add a delayed task for the specified Playable. Therefore a Playable's onEvent()
 * method won't be called immediately, but only after specified in the delayTime argument period of time.
 * Provide delayTime = -1 to immediately execute a task.
 *
 * Use removeTask() method to cancel all delayed tasks with specified Playable and Event arguments
 *
 */
public class TaskExecutor implements Executable {
    private Task task;
    private int TASKS_SIZE = 100;
    private int lastTaskNr = 0;
    private double speed = 1;
    private final ArrayList<Task> threadTasks = new ArrayList<>();
    private boolean released = false;

    public TaskExecutor() {
        for (int i = 0; i < TASKS_SIZE; i++) {
            threadTasks.add(new Task());
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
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

    @Override
    synchronized public void addTask(EventReceiver playable, Event event, long delayTime) {
        if (!released) {
            int tryCount = 0;
            // -1 restarts the search at slot 0, and after scaling the delay is negative, so it
            // fires on the next execute().
            if (delayTime == -1) {
                lastTaskNr = 0;
            }
            // Round-robin search for a free slot starting at lastTaskNr, wrapping at TASKS_SIZE,
            // at most TASKS_SIZE tries.
            do {
                task = threadTasks.get(lastTaskNr);
                if (task.isEmpty()) {
                    // The delay is scaled by speed and truncated: 500 ms at speed 2 becomes 1000
                    // ms.
                    task.setTask(playable, event, System.currentTimeMillis(), (long) (delayTime * speed));
                    if (++lastTaskNr >= TASKS_SIZE) {
                        lastTaskNr = 0;
                    }
                    return;
                } else {
                    if (++lastTaskNr >= TASKS_SIZE) {
                        lastTaskNr = 0;
                    }
                }
                tryCount++;

            } while (tryCount != TASKS_SIZE);

            //create new task, because others are busy
            task = new Task();
            threadTasks.add(task);
            task.setTask(playable, event, System.currentTimeMillis(), (long) (delayTime * speed));
            L.d(this, "increase tasks size to=" + TASKS_SIZE);
            TASKS_SIZE++;
        }
    }

    @Override
    synchronized public void removeTask(EventReceiver playable, Event event) {
        for (int i = 0; i < threadTasks.size(); i++) {
            Task task = threadTasks.get(i);
            if (!task.isEmpty()) {
                if (task.isTheSame(playable, event)) {
                    task.clear();
                }
            }
        }
    }

    /**
     * After this, addTask ignores new tasks.
     */
    public synchronized void release() {
        for (int i = 0; i < TASKS_SIZE; i++) {
            threadTasks.get(i).clear();
        }
        released = true;
    }

    /**
     * Every slot is shifted, including free ones; setTask overwrites the start time anyway.
     */
    public synchronized void addPauseTime(long timeDelta) {
        for (int i = 0; i < TASKS_SIZE; i++) {
            threadTasks.get(i).addPauseTime(timeDelta);
        }
    }
}
