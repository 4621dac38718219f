// Stand-in for the Tencent IM SDK's old-API TIMMessage: elements and priority of a message to send.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    TIMMessagePriority priority = TIMMessagePriority.Normal;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public void setPriority(TIMMessagePriority priority) {
        this.priority = priority;
    }
}
