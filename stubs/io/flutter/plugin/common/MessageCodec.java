// Stand-in for Flutter's MessageCodec (Flutter engine): the codec a message channel is built with; messages pass as objects, so it encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
