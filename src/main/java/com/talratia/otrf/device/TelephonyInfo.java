/*
 * Reads SIM, subscriber, carrier, cell-location, phone-number, call-state and emergency-number
 * details from Android's telephony services and returns each one as a string or an int code. Most
 * of these methods check permissions and the API level before they touch TelephonyManager or
 * SubscriptionManager. The permission is usually READ_PHONE_STATE, tested with both
 * PermissionChecker and PermissionStateChecker; some methods test location or phone-number
 * permissions instead. When a check fails, the method returns an empty string or an ErrorCode
 * value rather than throwing. The per-slot queries (ICCID, MCC, MNC, SIM state) share the slot
 * bound from getMaxSimSlots and the ErrorCode values. Log text and returned labels come from
 * ResourceKey lookups.
 */
package com.talratia.otrf.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.talratia.otrf.util.Logger2;
import com.talratia.otrf.util.PermissionChecker;
import com.talratia.otrf.util.PermissionStateChecker;
import com.talratia.otrf.util.PackageHelper;
import com.talratia.otrf.util.SystemPropertyReader;
import com.talratia.otrf.strings.ResourceKey;
import com.talratia.otrf.util.HashUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Provides methods to get android device telephony info.
 *
 */
public final class TelephonyInfo {

    private static final int FIRST_SLOT_INDEX = 0;
    /**
     * Exclusive upper bound for the slot indices accepted by the per-slot methods. Slots 0, 1 and
     * 2 pass, while 3 or any negative index yields WRONG_SLOT_INDEX.
     */
    private static final int SLOT_COUNT = 3;

    /**
     * Provides labels of 'call in progress' feature
     *
     */
    public static final class CallStateValues {
        private static String defaultValue = "";
        /**
         * These labels are resolved once, when the class is initialized. getCallStateName returns
         * one of them for the idle, off-hook and ringing states.
         */
        public static final String YES = ResourceKey.yes.getValue();
        public static final String NO = ResourceKey.no.getValue();
        public static final String RINGING = ResourceKey.ringing.getValue();

        private static void init() {}
    }

    /**
     * Returns null unless READ_PHONE_STATE passes both checkers. Callers log "no telephony
     * manager" on null, so to them a missing permission and a missing service look the same.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager tm = null;
        if (PermissionChecker.check(context, Manifest.permission.READ_PHONE_STATE) &&
                PermissionStateChecker.check(context, Manifest.permission.READ_PHONE_STATE)) {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }

    /**
     * @param context Application context
     * @return SIM's serial number
     */
    private static String getSimSerialNumber(Context context) {
        String retVal = "";
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            Logger2.log(ResourceKey.no_telephony_manager.getValue());
        } else {
            // On Q and later the serial is never requested and "" is returned. Below Q the value
            // comes straight from TelephonyManager and is passed on as is, even if it is null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                retVal = tm.getSimSerialNumber();
            }
        }
        return retVal;
    }

    /**
     * @param context Application context
     * @return Unique subscriber Id
     */
    private static String getSubscriberId(Context context) {
        String retVal = "";
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            Logger2.log(ResourceKey.no_telephony_manager.getValue());
        } else {
            // Same API-level rule as the SIM serial: on Q and later the result is always "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                retVal = tm.getSubscriberId();
            }
        }
        return retVal;
    }

    /**
     * @param context Application context
     * @param enabledLocation Location service enabled flag
     * @return Location area Id
     */
    private static String getLocationAreaId(Context context, boolean enabledLocation) {
        String retVal = "";
        TelephonyManager tm = getTelephonyManager(context);
        // Stays 0 unless a GSM cell location is read. A LAC of 0 or less is left out of the result
        // below.
        int cellId = 0;
        if (tm == null) {
            Logger2.log(ResourceKey.no_telephony_manager.getValue());
        } else {
            // The SIM operator code is read at any API level, so the result can hold the operator
            // part even when the LAC step is skipped.
            String mcc = tm.getSimOperator();

            // The LAC is read only below Android O, only on GSM phones, and only when the caller
            // reports location as enabled. Otherwise the result is the operator code alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                int phoneType = tm.getPhoneType();

                if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {

                    if (enabledLocation) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q) {

                            if (context.checkCallingOrSelfPermission(ResourceKey.permission_access_background_location.getValue()) !=
                                    PackageManager.PERMISSION_GRANTED) {

                                Logger2.log(ResourceKey.info_no_access_background_location_granted.getValue());
                            }

                        }

                        // Coarse location is tried first and fine location is the fallback. Either
                        // grant allows the cell-location read.
                        int perm = context.checkCallingOrSelfPermission(ResourceKey.permission_coarse_location.getValue());
                        if (perm != PackageManager.PERMISSION_GRANTED) {
                            perm = context.checkCallingOrSelfPermission(ResourceKey.permission_fine_location.getValue());
                        }
                        if (perm == PackageManager.PERMISSION_GRANTED) {
                            // The cast relies on the PHONE_TYPE_GSM check above.
                            GsmCellLocation cl = (GsmCellLocation) tm.getCellLocation();
                            if (cl != null) {
                                cellId = cl.getLac();
                            }
                        } else {
                            Logger2.log(ResourceKey.err_permission_location_area_code.getValue());
                        }
                    } else {
                        Logger2.log(ResourceKey.err_permission_location_area_code.getValue());
                    }
                }
            }

            // The parts are concatenated with no separator. For example, operator "31026" with LAC
            // 1234 gives "310261234", while LAC 0 or a denied permission gives "31026".
            retVal = "";
            if (mcc != null && !mcc.equals("")) {
                retVal += mcc;
            }
            if (cellId > 0) {
                retVal += Integer.toString(cellId);
            }
            Logger2.log(ResourceKey.location_area_id.getValue() + retVal);
        }
        return retVal;
    }

    /**
     * Returns true when coarse or fine location is granted. On Q and later, with a Q or later
     * target, a missing background-location grant is only logged and does not change the result.
     */
    private static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q) {

            if (context.checkCallingOrSelfPermission(ResourceKey.permission_access_background_location.getValue()) !=
                    PackageManager.PERMISSION_GRANTED) {

                Logger2.log(ResourceKey.info_no_access_background_location_granted.getValue());
            }

        }

        int perm = context.checkCallingOrSelfPermission(ResourceKey.permission_coarse_location.getValue());
        if (perm != PackageManager.PERMISSION_GRANTED) {
            perm = context.checkCallingOrSelfPermission(ResourceKey.permission_fine_location.getValue());
        }
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param context Application context
     * @return Service provider name for inserted SIM card
     */
    private static String getSimOperatorName(Context context) {
        // Unlike the methods that use getTelephonyManager, this one has no permission check. It
        // returns "" unless the SIM state is READY.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Logger2.log(ResourceKey.no_telephony_manager.getValue());
            return "";
        }
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "";
        }
        return tm.getSimOperatorName();
    }

    private static String getPhoneNumberHash(Context context) {
        String retVal = "";
        Boolean hasPermission = false;
        // On R and later, with a target of R or later, only READ_PHONE_NUMBERS counts. On older
        // setups READ_PHONE_STATE or READ_SMS is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                PackageHelper.getTargetSdkVersion(context) >= Build.VERSION_CODES.R) {
            hasPermission = PermissionChecker.isGranted(context, Manifest.permission.READ_PHONE_NUMBERS);
        } else {
            hasPermission = (PermissionChecker.isGranted(context, Manifest.permission.READ_PHONE_STATE) ||
                    PermissionChecker.isGranted(context, Manifest.permission.READ_SMS));
        }

        if (hasPermission) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                Logger2.log(ResourceKey.no_telephony_manager.getValue());
                return "";
            }

            // The raw number is never returned. A null number gives "", and otherwise the result
            // is a digest of its bytes.
            String phoneNumber = tm.getLine1Number();
            if (phoneNumber == null) {
                retVal = "";
            } else {
                try {
                    // The number's bytes, in the charset named by ResourceKey.utf_8, are hashed by
                    // HashUtils using the algorithm named by ResourceKey.sha_256. If the charset
                    // is unsupported, the result falls back to "".
                    retVal = HashUtils.hash(new ByteArrayInputStream(phoneNumber.getBytes(ResourceKey.utf_8.getValue())),
                            ResourceKey.sha_256.getValue());
                } catch (UnsupportedEncodingException e) {
                    retVal = "";
                }
            }
        }
        return retVal;
    }

    private static String getEmergencyNumbers(Context context) {
        String ecc = "";
        // The first system property is read, and the second is used if the first is null or empty.
        // If both are missing, the result is "".
        String value = SystemPropertyReader.get(context, ResourceKey.ril_ecclist.getValue());
        if (value == null || value.isEmpty()) {
            value = SystemPropertyReader.get(context, ResourceKey.ro_ril_ecclist.getValue());
        }
        if (value == null || value.isEmpty()) {
            return ecc;
        }
        // Each comma-separated entry is cut to its first four characters, and entries are rejoined
        // with ";". For example, "112,911,99999" becomes "112;911;9999".
        String[] split = value.split(",");

        for (int i = 0; i < split.length; i++) {
            if (split[i].length() > 4) {
                split[i] = split[i].substring(0, 4);
            }

            ecc += split[i] + ";";
        }
        // Drops the ";" appended after the last entry.
        return ecc.substring(0, ecc.length() - 1);
    }

    private static String getCallStateName(Context context) {
        String retVal = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Logger2.log(ResourceKey.call_in_progress_no_telephony_manager.getValue());
            return "";
        }
        // The three standard call states map to the CallStateValues labels. Any other value is
        // logged with its number and leaves the result as "".
        int callState = tm.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger2.log(ResourceKey.call_state_idle.getValue());
                retVal = CallStateValues.NO;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger2.log(ResourceKey.call_state_offhook.getValue());
                retVal = CallStateValues.YES;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger2.log(ResourceKey.call_state_running.getValue());
                retVal = CallStateValues.RINGING;
                break;
            default:
                Logger2.log(ResourceKey.call_state_unknown.getValue() +
                        callState);
                break;
        }
        Logger2.log(ResourceKey.call_in_progress_returned.getValue() + retVal);
        return retVal;
    }

    /**
     * The result is either the slot's ICCID or an ErrorCode in decimal. The checks run in this
     * order: permission, API level, slot range, then the active subscription. For example, a
     * missing permission gives "524288" (0x00080000), a bad slot gives "262144", and an empty slot
     * gives "".
     */
    private static String getIccId(Context context, int slotIndex) {
        if (!PermissionChecker.check(context, Manifest.permission.READ_PHONE_STATE) ||
                !PermissionStateChecker.check(context, Manifest.permission.READ_PHONE_STATE)) {
            return Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        SubscriptionManager subscriptionManager = null;
        String iccId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } else {
            // Below LOLLIPOP_MR1 the manager stays null, so the null check below returns this
            // "131072" code. On newer APIs a null service returns "" instead.
            iccId = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
        }

        if (subscriptionManager == null) {
            Logger2.log(ResourceKey.no_subscriber_manager.getValue());
            return iccId;
        }


        if (slotIndex < 0 || slotIndex >= getMaxSimSlots()) {
            iccId = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            return iccId;
        }

        SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (subInfo != null) {
            iccId = subInfo.getIccId();
        }
        return iccId;
    }

    /**
     * Uses the same permission, API-level and slot checks as getIccId, with the same error
     * strings.
     */
    private static String getMcc(Context context, int slotIndex) {
        if (!PermissionChecker.check(context, Manifest.permission.READ_PHONE_STATE) ||
                !PermissionStateChecker.check(context, Manifest.permission.READ_PHONE_STATE)) {
            return Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        SubscriptionManager subscriptionManager = null;
        String mcc = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } else {
            mcc = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
        }

        if (subscriptionManager == null) {
            Logger2.log(ResourceKey.no_subscriber_manager.getValue());
            return mcc;
        }


        if (slotIndex < 0 || slotIndex >= getMaxSimSlots()) {
            mcc = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            return mcc;
        }

        SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (subInfo != null) {
            // On Q and later the string form is used, and a null string leaves "". Below Q the int
            // form is converted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String mccStr = subInfo.getMccString();
                if (mccStr != null) {
                    mcc = mccStr;
                }
            } else {
                mcc = String.valueOf(subInfo.getMcc());
            }
        }
        return mcc;
    }

    /**
     * Uses the same checks and order as getMcc. Only the subscription field read differs.
     */
    private static String getMnc(Context context, int slotIndex) {
        if (!PermissionChecker.check(context, Manifest.permission.READ_PHONE_STATE) ||
                !PermissionStateChecker.check(context, Manifest.permission.READ_PHONE_STATE)) {
            return Integer.toString(ErrorCode.NO_PERMISSION.getCode());
        }

        SubscriptionManager subscriptionManager = null;
        String mnc = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } else {
            mnc = Integer.toString(ErrorCode.UNSUPPORTED_API.getCode());
        }

        if (subscriptionManager == null) {
            Logger2.log(ResourceKey.no_subscriber_manager.getValue());
            return mnc;
        }


        if (slotIndex < 0 || slotIndex >= getMaxSimSlots()) {
            mnc = Integer.toString(ErrorCode.WRONG_SLOT_INDEX.getCode());
            return mnc;
        }

        SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (subInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String mncStr = subInfo.getMncString();
                if (mncStr != null) {
                    mnc = mncStr;
                }
            } else {
                // The int conversion drops leading zeros, so an MNC of "05" becomes "5", whereas
                // the Q and later branch keeps the string as reported.
                mnc = String.valueOf(subInfo.getMnc());
            }
        }
        return mnc;
    }

    /**
     * Returns a TelephonyManager SIM_STATE value on O and later. Otherwise it returns an ErrorCode
     * value: GENERAL_ERROR (65536) for no manager, WRONG_SLOT_INDEX for a bad slot, and
     * UNSUPPORTED_API below O. No permission is checked.
     */
    private static int getSimState(Context context, int slotIndex) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Logger2.log(ResourceKey.no_telephony_manager.getValue());
            return ErrorCode.GENERAL_ERROR.getCode();
        }
        if (slotIndex < 0 || slotIndex >= getMaxSimSlots()) {
            return ErrorCode.WRONG_SLOT_INDEX.getCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return tm.getSimState(slotIndex);
        } else {
            return ErrorCode.UNSUPPORTED_API.getCode();
        }
    }

    /**
     * A fixed count; it is not queried from the device.
     */
    private static int getMaxSimSlots() {
        return SLOT_COUNT;
    }

    /**
     * Each code sets a single distinct bit, from 16 to 19. This keeps the codes apart from the
     * small SIM_STATE constants that getSimState can also return. The string methods return them
     * in decimal form.
     */
    private enum ErrorCode {
        GENERAL_ERROR(0x00010000),
        UNSUPPORTED_API(0x00020000),
        WRONG_SLOT_INDEX(0x00040000),
        NO_PERMISSION(0x00080000);

        private final int code;

        ErrorCode(final int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }
}
