package com.talratia.touch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.talratia.otrf.util.Logger2;
import com.talratia.taz.res.Strings;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

/**
 * Registers broadcast receivers for the triggers set in a caller's bit mask. Each matching
 * broadcast goes to the native m with that trigger's single bit and the original intent.
 */
final public class TriggerManager {

    /**
     * Ordinal order fixes the mask bits: ApkInstall 1, ApkUninstall 2, ApkUpdate 4,
     * WifiConnEstablished 8, CellularConnEstablished 16. Reordering or inserting values changes
     * what callers' masks mean and shifts the receivers array index.
     */
    private enum TriggerType {
        ApkInstall,
        ApkUninstall, 
        ApkUpdate, 
        WifiConnEstablished, 
        CellularConnEstablished;

        private final static TriggerType[] VALUES = values();
        private final static int COUNT = VALUES.length;

        /**
         * Returns null for any ordinal outside 0 to COUNT-1.
         */
        public static TriggerType fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= COUNT) {
                return null;
            }
            return VALUES[ordinal];
        }
    }

    /**
     * Bits above bit 4 are ignored. For example, mask 21 (16+4+1) yields ApkInstall, ApkUpdate and
     * CellularConnEstablished.
     */
    private static EnumSet<TriggerType> triggersFromMask(int triggerMask) {
        EnumSet<TriggerType> result = EnumSet.noneOf(TriggerType.class);
        for (TriggerType trigger : TriggerType.values()) {
            int mask = (1 << trigger.ordinal());
            if ((triggerMask & mask) == mask) {
                result.add(trigger);
            }
        }
        return result;
    }

    private EnumSet<TriggerType> activeTriggers;
    private Handler handler;
    private Context appContext;

    private TriggerReceiver[] receivers;

    private TriggerManager(Context context) {
        Logger2.log(Strings.enter.get());
        appContext = context.getApplicationContext();
        activeTriggers = EnumSet.noneOf(TriggerType.class);

        // Create a thread for registering receivers. The constructor waits until its handler
        // exists, so shutdown and registering never see it unset.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        Thread handlerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    handler = new Handler();
                    handlerReady.countDown();
                    Looper.loop();
                } catch (Throwable e) {
                    Logger2.error(Strings.trigger_thread_err.get());
                    e.printStackTrace();
                    handlerReady.countDown();
                }
            }
        });

        handlerThread.start();
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Create receivers
        receivers = new TriggerReceiver[TriggerType.COUNT];
        for (int i=0;i<receivers.length;++i) {
            if (TriggerType.WifiConnEstablished.ordinal() == i || TriggerType.CellularConnEstablished.ordinal()==i) {
                receivers[i] = new ConnectivityReceiver(TriggerType.fromOrdinal(i));
            } else {
                receivers[i] = new TriggerReceiver(TriggerType.fromOrdinal(i));
            }
        }
    }

    /**
     * Receivers are unregistered before the looper that delivers their broadcasts quits.
     */
    private void shutdown() {
        Logger2.log(Strings.enter.get());
        unregisterActive();
        handler.getLooper().quit();
    }

    /**
     * Leaves activeTriggers unchanged.
     */
    private void unregisterActive() {
        Logger2.log(Strings.enter.get());
        for (TriggerType trigger : activeTriggers) {
            appContext.unregisterReceiver(receivers[trigger.ordinal()]);
        }
    }

    private void unregisterTriggers(int triggerMask) {
        Logger2.log(Strings.triggers_unreg.get() + triggerMask);

        // Calc triggers
        EnumSet<TriggerType> triggers = triggersFromMask(triggerMask);
        if (triggers.isEmpty()) {
            return; // There is nothing to unregister
        }

        EnumSet<TriggerType> delta = EnumSet.noneOf(TriggerType.class);
        // Iterates over a copy so that removals from activeTriggers cannot affect the traversal.
        for (TriggerType trigger : EnumSet.copyOf(activeTriggers)) {
            // Active trigger is in the unregister list
            if (triggers.contains(trigger)) {
                delta.add(trigger);
                // Only active triggers are collected, because unregisterReceiver throws for a
                // receiver that is not registered.
                activeTriggers.remove(trigger);
            }
        }

        if (delta.isEmpty()) {
            return;
        }

        // Unregister receivers
        for (TriggerType trigger : delta) {
            appContext.unregisterReceiver(receivers[trigger.ordinal()]);
        }
    }

    private void registerTriggers(int triggerMask) {
        Logger2.log(Strings.triggers_reg.get() + triggerMask);

        // Calc triggers
        EnumSet<TriggerType> triggers = triggersFromMask(triggerMask);
        if (triggers.isEmpty()) {
            return; // There is nothing to register
        }

        EnumSet<TriggerType> delta = EnumSet.noneOf(TriggerType.class);
        // complementOf selects only inactive types, so a receiver is never registered twice.
        for (TriggerType trigger : EnumSet.complementOf(activeTriggers)) {
            // trigger isn't active and is in the register list
            if (triggers.contains(trigger)) {
                delta.add(trigger);
                activeTriggers.add(trigger);
            }
        }

        if (delta.isEmpty()) {
            return; // There is nothing to register
        }

        Logger2.log(Strings.triggers_registering.get() + delta);

        // Register receivers
        for (TriggerType trigger : delta) {
            IntentFilter filter;
            switch (trigger) {
                case ApkInstall:
                    filter = new IntentFilter();
                    filter.addAction(Strings.intent_action_package_added.get());
                    filter.addDataScheme(Strings.str_package.get());
                    // reset runs before each registration. For connectivity receivers this re-arms
                    // skipping the first broadcast delivered after registering.
                    receivers[trigger.ordinal()].reset();
                    appContext.registerReceiver(receivers[trigger.ordinal()], filter, null, handler);
                    break;
                case ApkUninstall:
                    filter = new IntentFilter();
                    filter.addAction(Strings.intent_action_package_fully_removed.get());
                    filter.addAction(Strings.intent_action_package_removed.get());
                    filter.addDataScheme(Strings.str_package.get());
                    receivers[trigger.ordinal()].reset();
                    appContext.registerReceiver(receivers[trigger.ordinal()], filter, null, handler);
                    break;
                case ApkUpdate:
                    filter = new IntentFilter();
                    filter.addAction(Strings.intent_action_package_replaced.get());
                    filter.addDataScheme(Strings.str_package.get());
                    receivers[trigger.ordinal()].reset();
                    appContext.registerReceiver(receivers[trigger.ordinal()], filter, null, handler);
                    break;
                case WifiConnEstablished:
                // Both connectivity types share one action filter but have separate receivers.
                // Each receiver sees every connectivity broadcast and filters by network type
                // itself.
                case CellularConnEstablished:
                    filter = new IntentFilter();
                    filter.addAction(Strings.connectivity_action.get());
                    receivers[trigger.ordinal()].reset();
                    appContext.registerReceiver(receivers[trigger.ordinal()], filter, null, handler);
                    break;
                default:
                    break;
            }
        } //for (TriggerType trigger : delta)
    }

    public final native void m(int triggerMask, Intent intent);

    public class TriggerReceiver extends BroadcastReceiver {
        protected final TriggerType trigger;

        TriggerReceiver(TriggerType trigger) {
            this.trigger = trigger;
        }

        /**
         * The replaced action always passes, so an update reaches native only as ApkUpdate (bit
         * 4). getAction must not be null here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignore install/uninstall broadcasts that are part of a package replace
            if (!intent.getAction().equals(Strings.intent_action_package_replaced.get()) &&
                    intent.getBooleanExtra(Strings.intent_extra_replacing.get(), false)) {
                return; // Ignore
            }

            Logger2.log(intent.getAction() + Strings.calling_native_trigger.get());
            TriggerManager.this.m((1 << trigger.ordinal()), intent);
        }

        public void reset() {
        }
    }

    public final class ConnectivityReceiver extends TriggerReceiver {

        ConnectivityReceiver(TriggerType trigger) {
            super(trigger);
        }

        /**
         * Starts true because a connectivity broadcast arrives right after registering and reports
         * the current state rather than a new connection.
         */
        private boolean ignoreSticky = true;

        @Override
        public final void reset() { ignoreSticky = true; }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger2.log(intent.getAction());

            // Ignore first sticky intent
            if (ignoreSticky) {
                ignoreSticky = false;
                Logger2.log(Strings.ignoring_first_sticky_intent.get());
                return;
            }

            // No connectivity
            if (intent.hasExtra(Strings.connectivity_extra_no_connectivity.get())) {
                Logger2.log(Strings.no_connectivity.get());
                return;
            }

            // Check active network type
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Strings.context_connectivity_service.get());
            // The network type comes from the active network at the time this runs, not from the
            // intent.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                Logger2.log(Strings.no_active_network.get());
                return;
            }

            // CellularConnEstablished fires for any connected network that is not Wi-Fi.
            boolean isWifiNetwork = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
            // Fire trigger on wifi connectivity or cellular connectivity
            if (networkInfo.isConnected() &&
                    ((trigger == TriggerType.WifiConnEstablished && isWifiNetwork) ||
                    ((trigger != TriggerType.WifiConnEstablished) && !isWifiNetwork))) {

                Logger2.log(Strings.calling_native_trigger.get());
                TriggerManager.this.m((1 << trigger.ordinal()), intent);
            }
        }
    }
}
