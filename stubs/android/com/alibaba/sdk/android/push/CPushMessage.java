// Stand-in for the push SDK's pass-through message.
package com.alibaba.sdk.android.push;

public class CPushMessage {
}
