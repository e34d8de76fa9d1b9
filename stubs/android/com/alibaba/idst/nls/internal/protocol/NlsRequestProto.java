// Stand-in for the speech SDK's request prototype (the caller's identity).
package com.alibaba.idst.nls.internal.protocol;

import android.content.Context;

public class NlsRequestProto {
    public NlsRequestProto(Context context) {
    }

    public void setApp_user_id(String appUserId) {
    }
}
