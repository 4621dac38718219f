// Stand-in for the Tencent IM SDK's old-API TIMConversationType.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
