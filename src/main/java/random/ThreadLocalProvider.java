/*
 * Per-thread factory whose type decides what each thread receives on first access: a Random, a
 * frame ticker bound to the thread's Choreographer and Looper, or a LazyValue for any other type.
 */
package random;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import app.account.AccountManager;
import app.frame.FrameClock;
import app.frame.LazyValue;
import app.proxy.ContextUtils;

import java.util.Random;

public final class ThreadLocalProvider extends ThreadLocal {
	public final int type;

	public ThreadLocalProvider(int i) {
		super();
		this.type = i;
	}

	@Override
	public final Object initialValue() {
		switch (this.type) {
			case 0:
				return new Random();
			// The calling thread needs a Looper; without one this throws IllegalStateException.
			case 1: {
				Choreographer choreographer = Choreographer.getInstance();
				Looper looper = Looper.myLooper();
				if (looper == null) {
					throw new IllegalStateException("no Looper on this thread");
				}
				Handler handler = AccountManager.createHandler(looper);
				FrameClock frameClock = new FrameClock(choreographer, handler);
				return ContextUtils.createTicker(frameClock, frameClock.clock);
			}
			default:
				return new LazyValue();
		}
	}
}
