package com.fenrivo.mmo.client;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * A game context whose listener answers every call with null, false or 0: no files, effects or
 * notifications, unless services are given; then a call returns the first that fits its type.
 */
public class TestContexts {

    public static GameContext create(Object... services) {
        GameListener listener = (GameListener) Proxy.newProxyInstance(GameListener.class.getClassLoader(),
                new Class<?>[]{GameListener.class}, (proxy, method, args) -> answer(method.getReturnType(), services));
        return new GameContext(listener);
    }

    private static Object answer(Class<?> type, Object... services) {
        for (Object service : services) {
            if (type.isInstance(service)) {
                return service;
            }
        }
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }

    /**
     * An entity view and window listener (the Scenario's part) that records the packets sent.
     */
    public static class Listener {
        public final ArrayList<Object> packets = new ArrayList<>();
        public final Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EntityViewListener.class, UIWindowListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPacket")) {
                        packets.add(args[0]);
                    }
                    return answer(method.getReturnType());
                });

        public EntityViewListener entities() {
            return (EntityViewListener) proxy;
        }

        public UIWindowListener windows() {
            return (UIWindowListener) proxy;
        }
    }
}
