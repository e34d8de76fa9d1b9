// Stand-in for the speech SDK's client: answers a TTS request, on a worker thread, with 16 kHz mono
// 16-bit PCM of a 440 Hz tone, 200 ms per character, one chunk per character. It speaks no words.
package com.alibaba.idst.nls;

import android.content.Context;

import com.alibaba.idst.nls.internal.protocol.NlsRequest;

public class NlsClient {
    public static class ErrorCode {
        public static final int TTS_BEGIN = 6;
        public static final int TTS_TRANSFERRING = 7;
        public static final int TTS_OVER = 8;
    }

    private static final int RATE = 16000;
    private static final int SAMPLES_PER_CHAR = RATE / 5;
    private final NlsListener listener;
    private final NlsRequest request;

    private NlsClient(NlsListener listener, NlsRequest request) {
        this.listener = listener;
        this.request = request;
    }

    public static void openLog(boolean open) {
    }

    public static void configure(Context context) {
    }

    public static NlsClient newInstance(Context context, NlsListener listener, Object stageListener, NlsRequest request) {
        return new NlsClient(listener, request);
    }

    public boolean PostTtsRequest(final String text) {
        new Thread(() -> {
            double amplitude = 12000.0 * request.getTtsVolume() / 100;
            for (int i = 0; i < text.length(); i++) {
                byte[] chunk = new byte[SAMPLES_PER_CHAR * 2];
                for (int s = 0; s < SAMPLES_PER_CHAR; s++) {
                    short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (i * SAMPLES_PER_CHAR + s) / RATE));
                    chunk[2 * s] = (byte) v;
                    chunk[2 * s + 1] = (byte) (v >> 8);
                }
                listener.onTtsResult(i == 0 ? ErrorCode.TTS_BEGIN : ErrorCode.TTS_TRANSFERRING, chunk);
            }
            listener.onTtsResult(ErrorCode.TTS_OVER, new byte[0]);
        }).start();
        return true;
    }
}
