// Stand-in for the Tencent IM SDK's old-API TIMMessagePriority.
package com.tencent.imsdk;

public enum TIMMessagePriority {
    High, Normal, Low, Lowest
}
