// Stand-in for Flutter's BinaryMessenger (Flutter engine): carries channel messages between the app and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Flutter's own send takes a ByteBuffer.
     */
    void send(String channel, Object message);

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
