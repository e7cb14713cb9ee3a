// Stand-in for Flutter's DartExecutor (Flutter engine): no Dart code runs; app messages go to a Dart-side listener if one is set, and invokeMethod makes the calls the Dart side would make.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new ConcurrentHashMap<>();
    private volatile MessageListener dartListener;
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // Only records the entry point; no Dart code starts, unlike the real executor.
        this.entrypoint = entrypoint;
    }

    @Override
    public void send(String channel, Object message) {
        MessageListener listener = dartListener;
        if (listener != null) {
            listener.onMessage(channel, message);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    public void setDartListener(MessageListener listener) {
        this.dartListener = listener;
    }

    public boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    public interface MessageListener {

        void onMessage(String channel, Object message);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
