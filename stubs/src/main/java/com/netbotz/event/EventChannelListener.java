/* Stand-in for com.netbotz.event.EventChannelListener of the netbotz library. */
package com.netbotz.event;

/** Marks a subscriber of the EventChannel; it receives events through its handleEventChannel methods. */
public interface EventChannelListener {
}
