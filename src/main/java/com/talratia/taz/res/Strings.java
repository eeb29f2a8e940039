/*
 * Names the touch component's strings as enum constants, each holding a stored form that get
 * passes through StringDecoder whenever the text is needed. Callers refer to a string by its
 * constant name and never read the stored form directly.
 */
package com.talratia.taz.res;

import com.talratia.otrf.strings.StringDecoder;

/**
 * String resources of the touch component, hidden like ResourceKey's: each value is decoded on use.
 */
public enum Strings {

    /**
     * The constructor argument is the stored form that get decodes, not the text shown or logged.
     */
    acc_action(""),
    acc_attach(""),
    acc_attach_act(""),
    acc_attach_failed(""),
    acc_behave_wrap(""),
    acc_c_indicator(""),
    acc_click_time(""),
    acc_diff_time(""),
    acc_h(""),
    acc_history_clear(""),
    acc_history_size(""),
    acc_init_started(""),
    acc_scn_disabled(""),
    acc_scn_enabled(""),
    acc_set_lis_failed(""),
    acc_t_indicator(""),
    acc_touch_time(""),
    acc_trigger_mal(""),
    acc_trigger_ok(""),
    acc_using_touch(""),
    acc_view_accId(""),
    acc_view_id(""),
    acc_w(""),
    acc_wire_fail(""),
    acc_wire_lis(""),
    acc_wire_skip(""),
    acc_x(""),
    acc_y(""),
    calling_native_trigger(""),
    class_gl_play_service_utils(""),
    connectivity_action(""),
    connectivity_extra_no_connectivity(""),
    context_connectivity_service(""),
    enter(""),
    err_in_roaming_check(""),
    err_network_connection_check(""),
    field_listener_info(""),
    field_onclick_listener(""),
    field_ontouch_listener(""),
    field_orig_listener(""),
    ignoring_first_sticky_intent(""),
    intent_action_package_added(""),
    intent_action_package_fully_removed(""),
    intent_action_package_removed(""),
    intent_action_package_replaced(""),
    intent_extra_replacing(""),
    method_isgoogleplay_available(""),
    no_active_network(""),
    no_connectivity(""),
    str_package(""),
    tag_taz(""),
    trigger_thread_err(""),
    triggers_reg(""),
    triggers_registering(""),
    triggers_unreg(""),
    using_googleplay_srv(""),
    using_location_manager(""),
    view("");

    private final String value;

    Strings(String value) {
        this.value = value;
    }

    /**
     * Decodes again on every call, with no cache; if StringDecoder.decode returns null, the stored
     * form is returned unchanged instead.
     */
    public String get() {
        String decoded = StringDecoder.decode(value);
        return decoded != null ? decoded : value;
    }
}
