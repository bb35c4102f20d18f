package org.zeroturnaround.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners to notify; a listener may be added or removed while they are notified.
 */
public class ListenerList<T> {

	private final List<T> listeners = new CopyOnWriteArrayList<T>();

	public void add(T listener) {
		listeners.add(listener);
	}

	public void remove(T listener) {
		listeners.remove(listener);
	}

	public List<T> getListeners() {
		return listeners;
	}
}
