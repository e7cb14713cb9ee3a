// Stand-in for ExoPlayer's MediaCodecRenderer (media player library): the failure to start a decoder.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final MediaCodecInfo codecInfo;

        /**
         * Here the caller supplies the message and MIME type, while ExoPlayer derives both from a
         * Format.
         */
        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                                              boolean secureDecoderRequired, MediaCodecInfo codecInfo) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.codecInfo = codecInfo;
        }
    }
}
