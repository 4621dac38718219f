// Stand-in for the Tencent IM SDK's old-API TIMElem: one element of a message.
package com.tencent.imsdk;

public class TIMElem {
}
