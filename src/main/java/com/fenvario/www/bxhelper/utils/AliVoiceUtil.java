/*
 * Turns text into speech through an NlsClient and streams the PCM audio that comes back into an
 * AudioTrack. The constructor builds one NlsRequest, gives it to the client along with a listener,
 * and then sets the TTS options on that same request object. The listener and start() share the
 * audioTrack field. The listener's status codes play, append to, or stop and release the track.
 * start() sends the text, and it first builds a new track if an earlier run left the old one
 * released.
 */
package com.fenvario.www.bxhelper.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.idst.nls.NlsClient;
import com.alibaba.idst.nls.NlsListener;
import com.alibaba.idst.nls.internal.protocol.NlsRequest;
import com.alibaba.idst.nls.internal.protocol.NlsRequestProto;
import com.fenvario.www.bxhelper.MainApplication;

/**
 * Plays text-to-speech results from NlsClient through an AudioTrack set up for mono 16-bit PCM at
 * 16000 Hz.
 */
public class AliVoiceUtil {
    private NlsClient mNlsClient;
    private static final String APPKEY = "nls-service";

    public AliVoiceUtil() {
        NlsRequest req = initNlsRequest();
        req.setApp_key(APPKEY);
        req.initTts();

        NlsClient.openLog(true);
        NlsClient.configure(MainApplication.mContext);
        NlsListener listener = new NlsListener() {
            @Override
            public void onTtsResult(int status, byte[] data) {
                // Status 6 starts playback and writes the first chunk, and 7 appends more chunks
                // to the running track. Status 8 stops and releases the track, so the next start()
                // call must build a new one. Status 530 shows a toast, and any other code is
                // ignored.
                switch (status) {
                    case 6:
                        audioTrack.play();
                        audioTrack.write(data, 0, data.length);
                        break;

                    case 7:
                        audioTrack.write(data, 0, data.length);
                        break;

                    case 8:
                        audioTrack.stop();
                        audioTrack.release();
                        break;
                    case 530:
                        // Results arrive on the client's worker thread, which cannot show a Toast.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MainApplication.mContext, "CONNECT ERROR", Toast.LENGTH_LONG)
                                .show());
                        break;
                }
            }
        };
        // The listener uses audioTrack, which the field initializers have already created before
        // this constructor body runs.
        mNlsClient = NlsClient.newInstance(MainApplication.mContext, listener, null, req);

        // These TTS options are set on the same request object the client was built from, after
        // the client was created.
        req.setTtsEncodeType("pcm");
        req.setTtsVolume(100);
        req.setTtsSpeechRate(0);
        req.authorize("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
    }

    private NlsRequest initNlsRequest() {
        NlsRequestProto nlsRequestProto = new NlsRequestProto(MainApplication.mContext);
        nlsRequestProto.setApp_user_id("xxx");
        return new NlsRequest(nlsRequestProto);
    }

    /**
     * Keep this field above audioTrack, because field initializers run in textual order. If the
     * order were swapped, newAudioTrack would see a buffer size of 0.
     */
    private int minBufSize = AudioTrack
            .getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private AudioTrack audioTrack = newAudioTrack();

    private AudioTrack newAudioTrack() {
        return new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufSize, AudioTrack.MODE_STREAM);
    }

    public void start(String str) {
        // Empty text sends no request. A null str throws NullPointerException here.
        if (!str.isEmpty()) {
            // The end status of an earlier text released the track, so this text gets a new one.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                audioTrack = newAudioTrack();
            }
            mNlsClient.PostTtsRequest(str);
            audioTrack.play();
        }
    }

    public void onDestroy() {

    }
}
