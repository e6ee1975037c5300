/*
 * Keeps the behaviors (background jobs such as downloads) that are under way, each under its
 * sequence number, and tells each one's callback when it starts and how it ends.
 */
package mobi.zendanix.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class BehaviorManager {

	private static BehaviorManager instance = null;
	private final Map<Integer, Behavior> behaviors = new HashMap<Integer, Behavior>();
	private int sequence = 0;

	public static synchronized BehaviorManager getInstance() {
		if (instance == null) {
			instance = new BehaviorManager();
		}
		return instance;
	}

	public synchronized int getSequence() {
		return ++sequence;
	}

	public void appendBehavior(Behavior b) {
		synchronized (this) {
			behaviors.put(b.seq, b);
		}
		if (b.callback != null) {
			b.callback.onStart(b);
		}
	}

	public void endBehavior(int seq, boolean result) {
		Behavior b;
		synchronized (this) {
			b = behaviors.remove(seq);
		}
		if (b != null && b.callback != null) {
			if (result) {
				b.callback.onFinished(b);
			} else {
				b.callback.onFailed(b, -1);
			}
		}
	}

	public class Behavior {
		public int seq;
		public int type;
		public Object[] data;
		public BehaviorCallBack callback;

		public void setCallBack(BehaviorCallBack callback) {
			this.callback = callback;
		}
	}

	public interface BehaviorCallBack {
		void onStart(Behavior b);

		void onFinished(Behavior b);

		void onFailed(Behavior b, int errNo);

		void onInfo(Behavior b, int info);
	}
}
