// Stand-in for Flutter's RenderMode (Flutter embedding): how a Flutter view draws.
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture
}
