// Stand-in for Flutter's PlatformChannel (Flutter engine): the platform-message handler type the privacy config names.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {

    public enum ClipboardContentFormat {
        PLAIN_TEXT
    }

    /**
     * Holds only the clipboard method of the real handler.
     */
    public interface PlatformMessageHandler {

        CharSequence getClipboardData(ClipboardContentFormat format);
    }
}
