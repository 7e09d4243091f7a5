/* Stand-in for the call library (not served by any registry): told on the main thread when another user calls. */
package io.rong.calllib;

public interface IRongReceivedCallListener {
    void onReceivedCall(RongCallSession callSession);
}
