// Stand-in for Flutter's StandardMessageCodec (Flutter engine): the standard codec for message channels.
package io.flutter.plugin.common;

/**
 * Encodes nothing, unlike Flutter's.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
