/*
 * Calls named methods on an Activity by reflection, so callers can reach methods of a concrete
 * activity class without depending on its type. Each public helper ignores a null activity. Every
 * reflection failure is caught and printed rather than thrown, so a missing or mismatched target
 * method does nothing.
 */
package f.d.a.a.l.util;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityBridge {

    @Deprecated
    public static void invokeNoArgMethod(Object object, String methodName) {
        Class<?> clz = object.getClass();
        try {
            // getDeclaredMethod searches only the object's runtime class, not its superclasses, so
            // the target must be declared on the concrete activity class. A private target is
            // found, but invoking it throws IllegalAccessException because setAccessible is never
            // called.
            Method m = clz.getDeclaredMethod(methodName);
            m.invoke(object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void invokeMethodWithArg(Object object, String methodName, Object argVal) {
        Class<?> clz = object.getClass();
        try {
            // The lookup uses the exact runtime class of argVal as the parameter type, so a boxed
            // primitive such as the int visibility is looked up as Integer. A null argVal throws
            // NullPointerException here, and that exception is not caught.
            Method m = clz.getDeclaredMethod(methodName, argVal.getClass());
            m.invoke(object, argVal);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void sendBackupFinish(Activity activity, String backupUri) {
        if (activity != null) {
            invokeMethodWithArg(activity, "notifyBackupFinish", backupUri);
        }
    }

    public static void resetTransferItem(Activity activity) {
        if (activity != null) {
            invokeNoArgMethod(activity, "setCurrentTransferItem");
        }
    }

    public static void applyNavigateVisible(Activity activity, int visibility) {
        if (activity != null) {
            invokeMethodWithArg(activity, "setNavigateVisible", visibility);
        }
    }

    public static void applyIdling(Activity activity, boolean idling) {
        if (activity != null) {
            invokeMethodWithArg(activity, "setIdling", idling);
        }
    }
}
