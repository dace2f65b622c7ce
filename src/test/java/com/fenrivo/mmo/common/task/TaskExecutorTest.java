/*
 * Checks TaskExecutor's three removeTask forms: by receiver and event object, by receiver and
 * event type, and by receiver alone. When execute runs the remaining tasks, each receiver appends
 * its name and the event type to fired.
 */
package com.fenrivo.mmo.common.task;

import static org.junit.Assert.assertEquals;

import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.event.EventReceiver;

import org.junit.Test;

import java.util.ArrayList;

public class TaskExecutorTest {

    private final ArrayList<String> fired = new ArrayList<>();

    private EventReceiver receiver(String name) {
        return event -> fired.add(name + event.getEventType());
    }

    @Test
    public void removeTaskCancelsByEventByTypeOrAll() {
        TaskExecutor executor = new TaskExecutor();
        EventReceiver a = receiver("a");
        EventReceiver b = receiver("b");
        Event tick = new Event(13);
        executor.addTask(a, tick, 0);
        executor.addTask(a, new Event(13), 0);
        executor.addTask(a, new Event(17), 0);
        executor.addTask(a, new Event(17), 0);
        executor.addTask(b, new Event(17), 0);
        // Removing by event object drops only that instance, so a's other type-13 event stays. The
        // type form then drops both of a's 17s and leaves b's.
        executor.removeTask(a, tick);
        executor.removeTask(a, 17);
        executor.execute();
        assertEquals("[a13, b17]", fired.toString());

        executor.addTask(a, new Event(1), 0);
        executor.addTask(a, new Event(2), 0);
        executor.addTask(b, new Event(3), 0);
        // Removing by receiver drops a's events 1 and 2, so only b3 runs.
        executor.removeTask(a);
        executor.execute();
        assertEquals("[a13, b17, b3]", fired.toString());
    }
}
