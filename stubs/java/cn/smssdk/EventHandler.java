// Stand-in for the SMS SDK's EventHandler: told the outcome of each SMS request.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
