// Stand-in for Flutter's BasicMessageChannel (Flutter engine): sends messages to the Dart side on a named channel.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        // The codec is ignored and the object goes unencoded, unlike the real channel.
        messenger.send(name, message);
    }
}
