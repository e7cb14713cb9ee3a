/*
 * Lazily created singleton that routes BatchAction messages to registered objects whose public
 * methods carry @Subscribe. post runs a per-type check, and dispatch then invokes each matching
 * subscriber method by reflection. Copy and move take two steps: COPY_START or MOVE_START stores
 * the source endpoint and URIs as pending state, and a later COPY_CONFIRM or MOVE_CONFIRM is
 * completed from that state and dispatched only if it exists. START and CANCEL clear the pending
 * state before notifying subscribers.
 */
package com.qcloud.cos.browse.event;

import com.qcloud.cos.base.coslib.api.COSUri;

import app.cos.lib.core.BrowserEndpoint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed bus to
     * other threads.
     */
    private static volatile EventBus instance;

    /**
     * Keyed by the subscriber object itself; registering the same object again replaces its whole
     * subscription list.
     */
    private Map<Object, List<Subscription>> subscribers = new HashMap<>();

    /**
     * Set by COPY_START or MOVE_START and consumed by the next confirm; null means nothing is
     * pending.
     */
    private BrowserEndpoint pendingSource;
    private List<COSUri> pendingUris;

    private EventBus() {}

    /**
     * Throws rather than returning false, so register aborts on an annotated method whose
     * parameters are not exactly (BatchAction).
     */
    private boolean checkSubscriberMethod(Method method) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || params[0] != BatchAction.class) {
            throw new RuntimeException("copy subscribe method parameter number must be (BatchAction)");
        }

        return true;
    }

    private void onCancel(BatchAction action) {
        pendingSource = null;
        pendingUris = null;
        dispatch(action);
    }

    /**
     * A confirm with no target or no pending start is dropped silently. Copy and move share the
     * pending fields, so any start is paired with whichever confirm comes next. Pending state is
     * cleared only after subscribers have run.
     */
    private void onCopyConfirm(BatchAction action) {
        if (action.targetItem == null) {
            return;
        }

        if (pendingSource == null || pendingUris == null) {
            return;
        }

        action.sourceItem = pendingSource;
        action.selectedUris = pendingUris;
        dispatch(action);
        pendingSource = null;
        pendingUris = null;
    }

    private void onMoveConfirm(BatchAction action) {
        if (action.targetItem == null) {
            return;
        }

        if (pendingSource == null || pendingUris == null) {
            return;
        }

        action.sourceItem = pendingSource;
        action.selectedUris = pendingUris;
        dispatch(action);
        pendingSource = null;
        pendingUris = null;
    }

    /**
     * Requires both a source and a URI list; otherwise nothing is dispatched.
     */
    private void onDelete(BatchAction action) {
        if (action.sourceItem == null) {
            return;
        }

        if (action.selectedUris == null) {
            return;
        }

        dispatch(action);
    }

    private void onDownload(BatchAction action) {
        if (action.sourceItem == null) {
            return;
        }

        if (action.selectedUris == null) {
            return;
        }

        dispatch(action);
    }

    private void onStart(BatchAction action) {
        pendingSource = null;
        pendingUris = null;
        dispatch(action);
    }

    /**
     * Saves the selection as pending before dispatch, replacing any earlier start that was never
     * confirmed.
     */
    private void onCopyStart(BatchAction action) {
        if (action.sourceItem == null) {
            return;
        }

        if (action.selectedUris == null) {
            return;
        }

        pendingSource = action.sourceItem;
        pendingUris = action.selectedUris;
        dispatch(action);
    }

    private void onMoveStart(BatchAction action) {
        if (action.sourceItem == null) {
            return;
        }

        if (action.selectedUris == null) {
            return;
        }

        pendingSource = action.sourceItem;
        pendingUris = action.selectedUris;
        dispatch(action);
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    /**
     * Iterates over a snapshot of the keys, so a subscriber that registers or unregisters during
     * dispatch does not disturb the key loop. The null check skips subscribers removed in the
     * meantime.
     */
    private void dispatch(BatchAction action) {
        List<Object> subsSet = new ArrayList<>(subscribers.keySet());
        for (Object o : subsSet) {
            List<Subscription> subscriptions = subscribers.get(o);
            if (subscriptions == null) {
                continue;
            }

            for (Subscription subscription : subscriptions) {
                if (!matches(subscription, action)) {
                    continue;
                }

                Method method = subscription.getMethod();
                // Needed when a public method is declared in a non-public class, which getMethods
                // still returns.
                method.setAccessible(true);
                try {
                    method.invoke(o, action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean matches(Subscription subscription, BatchAction action) {
        // Example: a subscription for ANY receives every action, and one for DELETE receives only
        // DELETE actions.
        return subscription.getType() == ActionType.ANY || subscription.getType() == action.type;
    }

    public void post(BatchAction action) {
        if (action == null) {
            return;
        }

        // START sits outside the else-if chain, but no later branch matches it, so it is handled
        // once.
        if (action.type == ActionType.START) {
            onStart(action);
        }

        if (action.type == ActionType.DOWNLOAD) {
            onDownload(action);
        } else if (action.type == ActionType.DELETE) {
            onDelete(action);
        } else if (action.type == ActionType.COPY_START) {
            onCopyStart(action);
        } else if (action.type == ActionType.COPY_CONFIRM) {
            onCopyConfirm(action);
        } else if (action.type == ActionType.MOVE_START) {
            onMoveStart(action);
        } else if (action.type == ActionType.MOVE_CONFIRM) {
            onMoveConfirm(action);
        } else if (action.type == ActionType.CANCEL) {
            onCancel(action);
        }
    }

    /**
     * Scans public methods only, including inherited ones. An object with no annotated methods is
     * not stored at all.
     */
    public void register(Object subscriber) {
        Method[] methods = subscriber.getClass().getMethods();
        List<Subscription> subscriptions = new LinkedList<>();
        for (Method method : methods) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || !checkSubscriberMethod(method)) {
                continue;
            }
            Subscription subscription = new Subscription(subscribe.value(), method);
            subscriptions.add(subscription);
        }

        if (!subscriptions.isEmpty()) {
            subscribers.put(subscriber, subscriptions);
        }
    }

    /**
     * The singleton keeps a strong reference to each subscriber until this removes it.
     */
    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
