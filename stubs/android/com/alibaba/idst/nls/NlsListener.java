// Stand-in for the speech SDK's result listener.
package com.alibaba.idst.nls;

public class NlsListener {
    public void onTtsResult(int status, byte[] data) {
    }
}
