/*
 * Sends debug, info, warn and error messages to QCloudLogger, passing format and args through
 * unchanged under a tag that tagOf builds from the given object.
 */
package com.qcloud.cos.base.ui.log;

import com.tencent.qcloud.core.logger.QCloudLogger;

public final class LogHelper {

    public static void debug(Object self, String format, Object... args){
        QCloudLogger.d(tagOf(self), format, args);
    }

    /**
     * A String becomes the tag as is, a Class gives its simple name, and any other object gives
     * its runtime class's simple name, so passing this from Foo gives Foo.
     */
    private static String tagOf(Object instance) {
        String tag;
        if (instance instanceof String) {
            tag = (String) instance;
        } else if(instance instanceof Class) {
            tag = ((Class<?>) instance).getSimpleName();
        } else {
            tag = instance.getClass().getSimpleName();
        }
        return tag;
    }

    public static void info(Object self, String format, Object... args){
        QCloudLogger.i(tagOf(self), format, args);
    }

    public static void warn(Object self, String format, Object... args){
        QCloudLogger.w(tagOf(self), format, args);
    }

    public static void error(Object self, String format, Object... args){
        QCloudLogger.e(tagOf(self), format, args);
    }

}
