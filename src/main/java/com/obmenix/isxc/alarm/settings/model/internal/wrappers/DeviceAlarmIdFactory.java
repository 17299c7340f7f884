/*
 * Hands out ids for device alarm wrappers, counting down from Long.MAX_VALUE with an atomic
 * counter, so threads never get the same value.
 */
package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import java.util.concurrent.atomic.AtomicLong;

/** Utility Class. Construct unique ID's for DeviceConfigurableAlarm instances. */
public final class DeviceAlarmIdFactory {
    
    private static final AtomicLong NEXT_ID = new AtomicLong(Long.MAX_VALUE);
    
    private DeviceAlarmIdFactory() {
    }
    
    public static long getNextId() {
        // The decrement happens before the value is returned, so the first id is Long.MAX_VALUE -
        // 1.
        return NEXT_ID.decrementAndGet();
    }
}
