package com.fenrivo.mmo.client;

import java.lang.reflect.Proxy;

/**
 * A game context whose listener answers every call with null, false or 0: no files, effects or
 * notifications.
 */
public class TestContexts {

    public static GameContext create() {
        GameListener listener = (GameListener) Proxy.newProxyInstance(GameListener.class.getClassLoader(),
                new Class<?>[]{GameListener.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                });
        return new GameContext(listener);
    }
}
