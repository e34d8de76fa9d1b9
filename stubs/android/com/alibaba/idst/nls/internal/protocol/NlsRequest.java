// Stand-in for the speech SDK's request settings; only the volume changes what the stand-in sends.
package com.alibaba.idst.nls.internal.protocol;

public class NlsRequest {
    private int ttsVolume = 50;

    public NlsRequest(NlsRequestProto proto) {
    }

    public void setApp_key(String appKey) {
    }

    public void initTts() {
    }

    public void setTtsEncodeType(String type) {
    }

    public void setTtsVolume(int volume) {
        ttsVolume = volume;
    }

    public int getTtsVolume() {
        return ttsVolume;
    }

    public void setTtsSpeechRate(int rate) {
    }

    public void authorize(String accessKeyId, String accessKeySecret) {
    }
}
