// Stand-in for the Android support library class android.support.v4.app.FragmentManager.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    private final FragmentActivity mHost;
    private final Fragment mParent;
    /** Fragments in this manager: added ones and detached ones, in add order. */
    final List<Fragment> mActive = new ArrayList<>();
    private final List<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = INITIALIZING;
    private boolean mExecuting;
    private boolean mPosted;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public boolean executePendingTransactions() {
        // A nested call returns false here; the support library throws IllegalStateException on
        // recursive entry and also requires the main thread.
        if (mExecuting) {
            return false;
        }
        boolean did = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                run(mPending.remove(0));
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        return did;
    }

    /**
     * Nothing here checks saved state, so a transaction enqueued after the activity has saved its
     * state is accepted. The support library's commit throws IllegalStateException in that case
     * unless commitAllowingStateLoss is used.
     */
    void enqueue(FragmentTransaction t) {
        mPending.add(t);
        if (!mPosted) {
            mPosted = true;
            mHandler.post(() -> {
                mPosted = false;
                executePendingTransactions();
            });
        }
    }

    private void run(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.REPLACE:
                    for (Fragment old : new ArrayList<>(mActive)) {
                        if (old.mAdded && old != f && old.mContainerId == op.containerId) {
                            remove(old);
                        }
                    }
                    add(op);
                    break;
                case FragmentTransaction.ADD:
                    add(op);
                    break;
                case FragmentTransaction.REMOVE:
                    remove(f);
                    break;
                case FragmentTransaction.HIDE:
                case FragmentTransaction.SHOW:
                    boolean hide = op.cmd == FragmentTransaction.HIDE;
                    if (f.mHidden != hide) {
                        f.mHidden = hide;
                        if (f.mView != null) {
                            f.mView.setVisibility(hide ? View.GONE : View.VISIBLE);
                        }
                        f.onHiddenChanged(hide);
                    }
                    break;
                case FragmentTransaction.DETACH:
                    f.mDetached = true;
                    f.mAdded = false;
                    moveFragmentToState(f, mState);
                    break;
                case FragmentTransaction.ATTACH:
                    f.mDetached = false;
                    f.mAdded = true;
                    moveFragmentToState(f, mState);
                    break;
                default:
                    break;
            }
        }
    }

    private void add(FragmentTransaction.Op op) {
        Fragment f = op.fragment;
        if (f.mAdded && mActive.contains(f)) {
            return; // already added (e.g. a second add queued before the first ran)
        }
        f.mAdded = true;
        f.mDetached = false;
        f.mContainerId = op.containerId;
        f.mContainer = op.container;
        if (op.tag != null) {
            f.mTag = op.tag;
        }
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        moveFragmentToState(f, mState);
    }

    private void remove(Fragment f) {
        f.mAdded = false;
        mActive.remove(f);
        moveFragmentToState(f, INITIALIZING);
    }

    /** Brings every fragment to the host's state (called by FragmentActivity and by a parent fragment). */
    void moveTo(int state) {
        executePendingTransactions();
        mState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveFragmentToState(f, state);
        }
        executePendingTransactions();
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mActive)) {
            if (f.mAdded) {
                f.onLowMemory();
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.dispatchLowMemory();
                }
            }
        }
    }

    private void moveFragmentToState(Fragment f, int newState) {
        if (f.mDetached) {
            newState = Math.min(newState, CREATED);
        } else if (!f.mAdded) {
            newState = INITIALIZING;
        }
        while (f.mState < newState) {
            switch (f.mState) {
                case INITIALIZING:
                    f.mHost = mHost;
                    f.mFragmentManager = this;
                    f.mParentFragment = mParent;
                    f.onAttach(mHost);
                    f.mState = CREATED;
                    // Every callback driven from here gets a null savedInstanceState, even after
                    // the activity is recreated, whereas the support library passes the fragment's
                    // saved state.
                    f.onCreate(null);
                    break;
                case CREATED:
                    createView(f);
                    f.onActivityCreated(null);
                    f.mState = ACTIVITY_CREATED;
                    break;
                case ACTIVITY_CREATED:
                    f.mState = STARTED;
                    f.onStart();
                    break;
                default:
                    f.mState = RESUMED;
                    f.onResume();
                    break;
            }
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.moveTo(f.mState);
            }
        }
        while (f.mState > newState) {
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.moveTo(f.mState - 1);
            }
            switch (f.mState) {
                case RESUMED:
                    f.onPause();
                    f.mState = STARTED;
                    break;
                case STARTED:
                    f.onStop();
                    f.mState = ACTIVITY_CREATED;
                    break;
                case ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    f.mState = CREATED;
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mState = INITIALIZING;
                    f.mHost = null;
                    f.mFragmentManager = null;
                    f.mParentFragment = null;
                    f.mChildFragmentManager = null;
                    break;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = f.mContainer;
        if (container == null && f.mContainerId != 0) {
            View v = mParent != null
                    ? (mParent.mView != null ? mParent.mView.findViewById(f.mContainerId) : null)
                    : mHost.findViewById(f.mContainerId);
            if (!(v instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
            }
            container = (ViewGroup) v;
        }
        f.mContainer = container;
        View view = f.onCreateView(mHost.getLayoutInflater(), container, null);
        f.mView = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (f.mHidden) {
                view.setVisibility(View.GONE);
            }
            f.onViewCreated(view, null);
        }
    }
}
