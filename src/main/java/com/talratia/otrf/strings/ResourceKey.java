package com.talratia.otrf.strings;

import java.util.HashMap;
import java.util.Map;

/**
 * String resources of this client; each value is decoded on first use and cached.
 */
public enum ResourceKey {

    error(""),
    refl_package_info(""),
    refl_telephony_manager(""),
    refl_x509certificate(""),
    refl_build_info(""),
    refl_service_info(""),
    shell_cmd_failed(""),
    shell_cmd(""),
    shell_cmd_skip_summary(""),
    could_not_find(""),
    android_manifest_xml(""),
    invalid_xml_name(""),
    libwebviewchromium_so(""),
    com_google_android_webview(""),
    config_webview_packagename(""),
    android_os_systemproperties(""),
    get_active_password_quality(""),
    password_quality_pattern(""),
    password_quality_pin(""),
    password_quality_password(""),
    password_quality_face_unlock(""),
    is_lockscreen_disabled(""),
    pin_pattern_password(""),
    slider_none(""),
    get_total_cpu_percent(""),
    no_telephony_manager(""),
    call_in_progress_no_telephony_manager(""),
    call_in_progress_returned(""),
    call_state_idle(""),
    call_state_running(""),
    call_state_offhook(""),
    call_state_unknown(""),
    location_not_granted(""),
    permission_coarse_location(""),
    permission_fine_location(""),
    permission_access_background_location(""),
    permission_use_fingerprint(""),
    permission_bluetooth(""),
    class_lock_pattern_utils(""),
    class_process_cpu_tracker(""),
    class_activity_thread(""),
    class_package_manager(""),
    class_activity_manager_native(""),
    class_advertising_id_client(""),
    no_subscriber_manager(""),
    method_current_activity_thread(""),
    method_get_package_manager(""),
    method_get_default(""),
    method_get_advertising_idinfo(""),
    intent_custom_alert_dialog(""),
    getPackageInfoFailed_SS(""),
    getPackageInfoCallSplit(""),
    failedFindAccessibilityServ_SS(""),
    no_power_manager_found(""),
    no_keyguard_manager_found(""),
    no_fingerprint_manager_found(""),
    webview_not_found(""),
    webview_code_version_IntStr(""),
    sha_256(""),
    utf_8(""),
    key_prefix(""),
    x509(""),
    yes(""),
    no(""),
    ringing(""),
    str_true(""),
    str_false(""),
    str_none(""),
    slider(""),
    wlan0(""),
    pkcs12(""),
    tls(""),
    rsa(""),
    ssid(""),
    bssid(""),
    mac_address(""),
    mPackages(""),
    init_str(""),
    device_name(""),
    device_id(""),
    device_serial_number(""),
    device_id_failed(""),
    build_get_serial_permission(""),
    wifi_manager_not_found(""),
    wifi_no_information(""),
    wifi_no_network(""),
    wifi_disconnected(""),
    ril_ecclist(""),
    ro_ril_ecclist(""),
    check_self_permission(""),
    permission_to_op(""),
    app_ops_service(""),
    get_system_service(""),
    note_proxy_opnothrow(""),
    attempt_request_without_proxy(""),
    last_error_text(""),
    could_note_decode_arsc(""),
    config_size_less_28(""),
    invalid_chunk_type(""),
    invalid_xml_filename(""),
    account_names(""),
    account_emails(""),
    contact_list_names(""),
    err_get_package_name(""),
    err_get_package_info(""),
    err_get_app_info(""),
    err_find_package(""),
    err_find_resource(""),
    err_load_manifest(""),
    err_xml_parser(""),
    err_get_xml_value_android(""),
    err_get_xml_value_io(""),
    err_get_xml_value_xmlparse(""),
    err_get_xml_value_file_creation(""),
    err_no_window_manager(""),
    err_permission_location_area_code(""),
    err_activity_thread_num_packages(""),
    err_get_cpu_since26(""),
    err_get_cpu_since26_close(""),
    err_get_cpu_before26(""),
    err_get_screen_brightness(""),
    err_get_mac_address(""),
    err_get_ip_address(""),
    err_external_storage_creation(""),
    err_empty_package_or_resource(""),
    err_user_agent(""),


    err_package_installer_name(""),
    err_package_installer_name_general(""),
    err_package_arsc_from_input_stream_problem(""),
    err_package_general_arsc_from_input_stream_problem(""),
    info_no_access_background_location_granted(""),
    location_area_id(""),

    get_camera_pxlsize_returned(""),
    get_camera_resolution_returned(""),
    get_camera_idlist_illegal_argument(""),
    get_camera_idlist_cameraaccess(""),
    get_camera_mega_pixel_size_returned(""),
    get_camera_mega_pixel_size_err(""),
    camera_permisson_not_defined(""),
    res_values_xml_serializable(""),
    empty_xml_title(""),

    xml_tag_action(""),
    xml_tag_name(""),
    xml_tag_assets(""),
    xml_tag_res_raw(""),
    xml_tag_res(""),
    xml_tag_application(""),
    xml_tag_provider(""),
    xml_tag_receiver(""),
    xml_tag_service(""),
    xml_tag_uses_sdk(""),
    xml_tag_permission(""),
    xml_tag_direct_boot_aware(""),

    advertising_get_id(""),
    advertising_get_id_failed(""),
    getId(""),

    proxy_verify_failed(""),
    proxy_verify_unable(""),
    network_request_aborted(""),
    http_agent(""),
    os_version(""),
    proxy_authorization(""),
    http_post(""),
    http_put(""),
    http_get(""),

    wrong_password(""),
    ssl_open_cert_with_password(""),
    ssl_failed_to_load_cert(""),
    ssl_cert_password_wrong(""),
    ssl_public_key(""),
    ssl_pining_validation_success(""),
    ssl_pining_validation_failed(""),

    err_get_sigs(""),
    err_apk_cert(""),
    err_apk_fingerprint(""),
    sha_1(""),
    issuer(""),
    subject(""),
    err_apk_sigs(""),
    axmltag(""),
    info_xml_pull_parser_factory(""),
    info_is_set_is_axml_parser_enabled(""),
    info_input_params(""),
    info_package_full_path(""),
    err_resources_is_null(""),
    err_package_manager_is_null(""),
    err_package_name_is_empty(""),
    err_xml_resource_name_is_empty(""),
    err_axml_pull_parser_is_null(""),
    err_none_valid_file_apk_extension(""),
    err_open_apk_file(""),
    err_get_input_stream(""),
    err_open_xml_resource_parser(""),
    err_os_update_pending(""),
    mPM(""),
    client_appliction_version(""),
    registered_as_profile_owner(""),
    os_version_str(""),
    no_sys_update_info(""),
    is_os_update_exist(""),
    is_up(""),
    display_name(""),
    is_virtual(""),
    mtu(""),
    is_point_to_point(""),
    hardware_address(""),
    index(""),
    parent(""),
    ip_address(""),
    ip_counter(""),
    err_network_interfaces(""),
    permission_not_granted(""),
    network_interfaces_success("");

    private String defaultValue;

    ResourceKey(String value) {
        this.defaultValue = value;
    }

    private static Map<ResourceKey, String> decodedCache = new HashMap<>();

    public final String getValue() {
        String result;
        if (decodedCache.containsKey(this)) {
            result = decodedCache.get(this);
        } else {
            result = StringDecoder.decode(defaultValue);
            if (result != null) {
                decodedCache.put(this, result);
            } else {
                decodedCache.put(this, defaultValue);
                result = defaultValue;
            }
        }
        return result != null ? result : "";
    }

    private String resolveValue() {

        if (decodedCache.containsKey(this)) {
            return decodedCache.get(this);
        }

        String decoded = StringDecoder.decode(defaultValue);
        if (decoded != null) {
            decodedCache.put(this, decoded);
            return decoded;
        }
        decodedCache.put(this, defaultValue);
        return defaultValue;

    }



}
