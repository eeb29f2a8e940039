package com.talratia.touch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.talratia.taz.app.ActivityHolder;
import com.talratia.taz.res.Strings;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Times each wrapped button's touch against the click that follows it. Touches and clicks are
 * matched by the view's on-screen position and size. A click delay above the threshold is passed
 * to the native m. The touch history belongs to the instance, while the executor, threshold and
 * mode are static.
 */
public final class TouchTimingMonitor {

    private static final String TAG = Strings.tag_taz.get();
    private static volatile boolean initialized = false;

    private static ExecutorService executor;
    private static int threshold;
    private static boolean useSdkActivity;

    private long lastDiff;
    private HashMap<String, Long> clickTimes = new HashMap<String, Long>();

    private static native void m(long timeDiff);

    public final boolean init(Context context, final int threshold, boolean useSdkActivity) {
        new StringBuilder().append(Strings.acc_init_started.get()).append(threshold);
        // A repeat call only rewires views. The executor, threshold and mode keep the values from
        // the first call.
        if (initialized) {
            if (!TouchTimingMonitor.useSdkActivity) { //in this mode there is no app activity lifecycle tracker
                attachToActivity(context, null);
            }
            return true;
        }

        // Checks run on this pool rather than inline, so the delegate's onClick does not wait for
        // checkClickTime or the native call.
        TouchTimingMonitor.executor = Executors.newCachedThreadPool();
        TouchTimingMonitor.threshold = threshold;
        TouchTimingMonitor.useSdkActivity = useSdkActivity;

        // This call is outside the try. If it throws, initialized stays false and the next call
        // repeats the whole setup, including creating a new executor.
        attachToActivity(context, null);

        try {
            if (useSdkActivity) {
                Strings.acc_scn_enabled.get();
                new ActivityLifecycleTracker();
            } else {
                Strings.acc_scn_disabled.get();
            }
        } catch (Exception ignore) {
            return false;
        } finally {
            // initialized is set even when registering the tracker throws. A false return is
            // therefore never retried, and later calls return true.
            initialized = true;
        }
        return true;
    }

    /**
     * Each started activity gets its buttons wired with a fresh history. Destroying an activity
     * also clears the history, so touch times from a gone screen cannot pair with clicks on a new
     * one.
     */
    private final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        public ActivityLifecycleTracker() {
            Application app = ActivityHolder.getApplication();
            app.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            clearHistory();
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            clearHistory();
            attachToActivity(activity.getApplicationContext(), activity);
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

    }

    /**
     * In SDK mode a null activity falls back to ActivityHolder's current activity. Otherwise the
     * context itself must be an Activity, and a failed cast ends wiring without an error. With no
     * activity yet there is nothing to wire; the lifecycle tracker wires each activity it starts.
     */
    private void attachToActivity(Context context, Activity activity) {
        Strings.acc_attach.get();
        if (useSdkActivity) {
            activity = (activity == null) ? ActivityHolder.getCurrentActivity() : activity;
        } else {
            try {
                activity = (Activity) context;
            } catch (Exception e) {
                new StringBuilder().append(Strings.acc_attach_failed.get()).append(e.getMessage());
                return;
            }
        }
        if (activity == null) {
            return;
        }
        new StringBuilder().append(Strings.acc_attach_act.get()).append(activity.getClass().getSimpleName());
        // android.R.id.content holds the activity's own layout, so only app views are walked, not
        // the window decor.
        View root = activity.findViewById(android.R.id.content);
        wireViewListeners(context, root);
    }

    /**
     * Recursively wraps every Button and ImageButton under rootView. Both types are checked
     * because ImageButton is not a Button subclass. rootView must be a ViewGroup. A failure on one
     * button is caught, so its siblings are still wired.
     */
    private void wireViewListeners(Context context, View rootView) {
        ViewGroup rootGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootGroup.getChildCount(); i++) {
            View v = rootGroup.getChildAt(i);
            if (v instanceof Button || v instanceof ImageButton) {
                new StringBuilder().append(Strings.acc_wire_lis.get()).append(v.getId());
                try {
                    Class<?> viewClass = v.getClass();
                    // Climbs to the class whose simple name is Strings.view, because
                    // getDeclaredField does not search superclasses. If no class matches,
                    // getSuperclass reaches null and the resulting exception is caught below.
                    while (!viewClass.getSimpleName().equals(Strings.view.get())) {
                        viewClass = viewClass.getSuperclass();
                    }

                    Field listenerInfoField = viewClass.getDeclaredField(Strings.field_listener_info.get());
                    listenerInfoField.setAccessible(true);
                    // This is null for a view that never had any listener set. getClass then
                    // throws, and that button is left unwrapped.
                    Object listenerInfo = listenerInfoField.get(v);

                    Field onTouchListenerField = listenerInfo.getClass().getDeclaredField(Strings.field_ontouch_listener.get());
                    onTouchListenerField.setAccessible(true);

                    View.OnTouchListener origListener = (View.OnTouchListener) onTouchListenerField.get(listenerInfo);
                    //stop trying if already wrapped or wrapped by some listener that keep his listener at origListener field
                    boolean isWrapped = true;
                    if (origListener == null) {
                        isWrapped = false;
                    } else if (origListener instanceof TouchListenerWrapper) {
                        Strings.acc_wire_skip.get();
                    } else {
                        try {
                            Field origListenerField = origListener.getClass().getDeclaredField(Strings.field_orig_listener.get());
                            if (origListenerField != null) {
                                Strings.acc_behave_wrap.get();
                                origListenerField.setAccessible(true);
                                View.OnTouchListener secOrigListener = (View.OnTouchListener) origListenerField.get(origListener);
                                if (secOrigListener instanceof TouchListenerWrapper) {
                                    Strings.acc_wire_skip.get();
                                } else {
                                    isWrapped = false;
                                }
                            } else {
                                isWrapped = false;
                            }
                        } catch (NoSuchFieldException nsfe) {
                            isWrapped = false;
                        }
                    }
                    if ( !isWrapped ) {
                        // Touch and click are wrapped together, so every wrapped click can find
                        // the touch entry its own view recorded. Each wrapper calls the listener
                        // it replaced.
                        v.setOnTouchListener(new TouchListenerWrapper(origListener));

                        Field onClickListenerField = listenerInfo.getClass().getDeclaredField(Strings.field_onclick_listener.get());
                        onClickListenerField.setAccessible(true);

                        View.OnClickListener origOnClickListener = (View.OnClickListener) onClickListenerField.get(listenerInfo);
                        v.setOnClickListener(new ClickListenerWrapper(origOnClickListener));
                    }
                } catch (Exception e) {
                    new StringBuilder().append(Strings.acc_wire_fail.get()).append(e.getMessage());
                }
            }

            // A failing subtree is logged with rootView's id, and the loop goes on with the next
            // sibling.
            if (v instanceof ViewGroup) {
                try {
                    ViewGroup group = (ViewGroup) v;
                    if (group.getChildCount() > 0) {
                        wireViewListeners(context, v);
                    }
                } catch (Exception e) {
                    Log.w(TAG, Strings.acc_set_lis_failed.get() + rootView.getId());
                }
            }
        }
    }

    /**
     * Applies the same checks as the loop body to a single view, but returns as soon as it finds
     * an existing wrapper.
     */
    private void wireView(View v) {
        new StringBuilder().append(Strings.acc_wire_lis.get()).append(v.getId());
        try {
            Class<?> viewClass = v.getClass();
            while (!viewClass.getSimpleName().equals(Strings.view.get())) {
                viewClass = viewClass.getSuperclass();
            }

            Field listenerInfoField = viewClass.getDeclaredField(Strings.field_listener_info.get());
            listenerInfoField.setAccessible(true);
            Object listenerInfo = listenerInfoField.get(v);

            Field onTouchListenerField = listenerInfo.getClass().getDeclaredField(Strings.field_ontouch_listener.get());
            onTouchListenerField.setAccessible(true);

            View.OnTouchListener origListener = (View.OnTouchListener) onTouchListenerField.get(listenerInfo);
            //stop trying if already wrapped or wrapped by some listener that keep his listener at origListener field
            boolean isWrapped = true;
            if (origListener == null) {
                isWrapped = false;
            } else if (origListener instanceof TouchListenerWrapper) {
                Strings.acc_wire_skip.get();
                return;
            } else {
                try {
                    Field origListenerField = origListener.getClass().getDeclaredField(Strings.field_orig_listener.get());
                    if (origListenerField != null) {
                        Strings.acc_behave_wrap.get();
                        origListenerField.setAccessible(true);
                        View.OnTouchListener secOrigListener = (View.OnTouchListener) origListenerField.get(origListener);
                        if (secOrigListener instanceof TouchListenerWrapper) {
                            Strings.acc_wire_skip.get();
                            return;
                        } else {
                            isWrapped = false;
                        }
                    } else {
                        isWrapped = false;
                    }
                } catch (NoSuchFieldException nsfe) {
                    isWrapped = false;
                }
            }
            if (!isWrapped) {
                v.setOnTouchListener(new TouchListenerWrapper(origListener));

                Field onClickListenerField = listenerInfo.getClass().getDeclaredField(Strings.field_onclick_listener.get());
                onClickListenerField.setAccessible(true);

                View.OnClickListener origOnClickListener = (View.OnClickListener) onClickListenerField.get(listenerInfo);
                v.setOnClickListener(new ClickListenerWrapper(origOnClickListener));
            }
        } catch (Exception e) {
            new StringBuilder().append(Strings.acc_wire_fail.get()).append(e.getMessage());
        }
    }

    /**
     * diffTime must be strictly above threshold to reach m. With threshold 500, a diff of 501 is
     * reported and 500 is not.
     */
    private static void checkClickTime(int viewId, String viewKey, long diffTime) {
        if (diffTime > threshold) {
            new StringBuilder().append(Strings.acc_trigger_mal.get()).append(viewId).append(", ")
                    .append(Strings.acc_view_accId.get()).append(viewKey);
            m(diffTime);
            return;
        }
        new StringBuilder().append(Strings.acc_trigger_ok.get()).append(viewId).append(", ")
                .append(Strings.acc_view_accId.get()).append(viewKey);
    }

    private final class ClickListenerWrapper implements View.OnClickListener {

        private View.OnClickListener delegate;

        public ClickListenerWrapper(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onClick(final View v) {
            final long clickTime = Calendar.getInstance().getTimeInMillis();
            final String viewKey = buildViewKey(v);
            long touchTime = 0L;
            // With no touch entry, touchTime stays 0 and diffTime equals the whole clock value in
            // milliseconds, which exceeds any practical threshold. A click with no recorded touch
            // is therefore reported. The entry is removed so that one touch pairs with only one
            // click.
            if (clickTimes != null && clickTimes.size() > 0 && clickTimes.containsKey(viewKey)) {
                touchTime = clickTimes.get(viewKey);
                clickTimes.remove(viewKey);
            }
            final long diffTime = clickTime - touchTime;
            lastDiff = diffTime;
            final int id = v.getId();
            new StringBuilder().append(Strings.acc_c_indicator.get()).append(Strings.acc_view_id.get()).append(id)
                    .append(", ").append(Strings.acc_view_accId.get()).append(viewKey)
                    .append(", ").append(Strings.acc_click_time.get()).append(clickTime)
                    .append(", ").append(Strings.acc_using_touch.get()).append(touchTime)
                    .append(", ").append(Strings.acc_diff_time.get()).append(diffTime)
                    .append(", ").append(Strings.acc_history_size.get()).append(clickTimes.size());
            Runnable check = new Runnable() {

                @Override
                public final void run() {
                    // This click's own diff, not lastDiff, which a later click may already have
                    // replaced.
                    checkClickTime(id, viewKey, diffTime);
                }
            };
            executor.submit(check);

            // The original listener runs after timing is recorded and the check is queued. With no
            // original listener, only the timing is done.
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }

    /**
     * Records every MotionEvent, not just ACTION_DOWN, so the stored time is the latest touch
     * event before the click. If the delegate returns true, the view's own onTouchEvent does not
     * run and no click follows.
     */
    private final class TouchListenerWrapper implements View.OnTouchListener {

        private View.OnTouchListener delegate;

        public TouchListenerWrapper(View.OnTouchListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (delegate != null) {
                result = delegate.onTouch(v, event);
            }
            final long touchTime = Calendar.getInstance().getTimeInMillis();
            final String viewKey = buildViewKey(v);
            clickTimes.put(viewKey, touchTime);
            new StringBuilder().append(Strings.acc_t_indicator.get()).append(Strings.acc_view_id.get()).append(v.getId())
                    .append(", ").append(Strings.acc_view_accId.get()).append(viewKey)
                    .append(", ").append(Strings.acc_action.get()).append(event.getActionMasked())
                    .append(", ").append(Strings.acc_touch_time.get()).append(touchTime)
                    .append(", ").append(Strings.acc_history_size.get()).append(clickTimes.size());
            return result;
        }
    }


    /**
     * Keyed by position and size rather than id, so views that share an id or have none are still
     * told apart. A view that moves or resizes between touch and click produces a different key
     * and finds no touch time.
     */
    private static String buildViewKey(View v) {
        int[] pos = new int[2]; //location: x=pos[0] y=pos[1]
        v.getLocationOnScreen(pos);
        StringBuilder sb = new StringBuilder();
        sb.append(Strings.acc_x.get()).append(pos[0]).
                append(Strings.acc_y.get()).append(pos[1]).
                append(Strings.acc_h.get()).append(v.getHeight()).
                append(Strings.acc_w.get()).append(v.getWidth());
        return sb.toString();
    }

    private void clearHistory() {
        if (clickTimes != null && clickTimes.size() > 0) {
            clickTimes.clear();
            Strings.acc_history_clear.get();
        }
    }
}
