package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

/**
 * Runs the game's delayed tasks on the game thread; the engine calls execute() once a frame.
 */
public interface Executable {

    /**
     * Tells each receiver whose delay has passed its event.
     */
    void execute();

    /**
     * Tells the receiver the event once delayTime milliseconds have passed; -1 runs it on the next
     * execute().
     */
    void addTask(EventReceiver receiver, Event event, long delayTime);

    /**
     * Drops the waiting tasks of that receiver with that event.
     */
    void removeTask(EventReceiver receiver, Event event);
}
