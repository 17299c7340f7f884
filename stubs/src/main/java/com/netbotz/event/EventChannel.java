/*
 * Stand-in for com.netbotz.event.EventChannel of the netbotz library: the client's channel of the events that the
 * server pushes. fireEvent calls, on the caller's thread, each subscriber's handleEventChannel methods (any
 * visibility, declared in its class or a superclass) whose parameter type is assignable from the event's class.
 */
package com.netbotz.event;

import com.obmenix.isxc.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The channel of the server's events. */
public final class EventChannel {

	private static final EventChannel INSTANCE = new EventChannel();

	private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

	private EventChannel() {
	}

	/** @return the client's channel */
	public static EventChannel getInstance() {
		return INSTANCE;
	}

	/** @param subscriber receives the events its handleEventChannel methods take */
	public void subscribe(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	/** @param subscriber no longer receives events */
	public void unsubscribe(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/** @param event handed to every subscriber method that takes it */
	public void fireEvent(Object event) {
		for (Object subscriber : subscribers) {
			for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.getName().equals("handleEventChannel") && method.getParameterCount() == 1
							&& method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
						try {
							method.setAccessible(true);
							method.invoke(subscriber, event);
						} catch (InvocationTargetException e) {
							Logger.getInstance().logError("event handler failed: " + method, e.getCause());
						} catch (IllegalAccessException e) {
							Logger.getInstance().logError("event handler not callable: " + method, e);
						}
					}
				}
			}
		}
	}
}
