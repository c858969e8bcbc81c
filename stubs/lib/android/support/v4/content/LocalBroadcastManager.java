// Stand-in for the Android support library class android.support.v4.content.LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static final Object sLock = new Object();
    private static LocalBroadcastManager sInstance;

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        boolean dead;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private static class Pending {
        final Intent intent;
        final List<Registration> receivers;

        Pending(Intent intent, List<Registration> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    private final Context mAppContext;
    private final Handler mHandler;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final List<Pending> mPending = new ArrayList<>();
    private boolean mScheduled;

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (sLock) {
            Context app = context.getApplicationContext();
            // one instance per application (a new Application, e.g. in a new test, gets a fresh one)
            if (sInstance == null || sInstance.mAppContext != app) {
                sInstance = new LocalBroadcastManager(app);
            }
            return sInstance;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
        mHandler = new Handler(appContext.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration r = mRegistrations.get(i);
                if (r.receiver == receiver) {
                    r.dead = true;
                    mRegistrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for every matching receiver; they get it on the main looper. */
    public boolean sendBroadcast(Intent intent) {
        synchronized (mRegistrations) {
            String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
            List<Registration> matched = new ArrayList<>();
            for (Registration r : mRegistrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(r);
                }
            }
            if (matched.isEmpty()) {
                return false;
            }
            mPending.add(new Pending(intent, matched));
            if (!mScheduled) {
                mScheduled = true;
                mHandler.post(this::executePendingBroadcasts);
            }
            return true;
        }
    }

    public void sendBroadcastSync(Intent intent) {
        if (sendBroadcast(intent)) {
            executePendingBroadcasts();
        }
    }

    private void executePendingBroadcasts() {
        while (true) {
            List<Pending> batch;
            synchronized (mRegistrations) {
                mScheduled = false;
                if (mPending.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Pending p : batch) {
                for (Registration r : p.receivers) {
                    if (!r.dead) {
                        r.receiver.onReceive(mAppContext, p.intent);
                    }
                }
            }
        }
    }
}
