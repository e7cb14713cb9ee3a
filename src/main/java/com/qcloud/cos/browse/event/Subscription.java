/*
 * Pairs an annotated subscriber method with the action type it listens for; EventBus matches on
 * the type and then invokes the method reflectively.
 */
package com.qcloud.cos.browse.event;

import java.lang.reflect.Method;

public class Subscription {
    private ActionType type;
    private Method method;

    public Subscription(ActionType type, Method method) {
        this.type = type;
        this.method = method;
    }

    public ActionType getType() {
        return type;
    }

    public Method getMethod() {
        return method;
    }
}
