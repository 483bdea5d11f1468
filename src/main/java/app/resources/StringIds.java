/*
 * Holds one fixed int per named string entry as public static final fields, with no methods.
 * Literal-initialized fields are compile-time constants inlined into readers, and the blank finals
 * receive their values in the static block when the class initializes. Values ascend in
 * declaration order from 2131755010, so each is distinct.
 */
package app.resources;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131755010;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755012;
    public static final int abc_action_mode_done = 2131755013;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = 2131755015;
    public static final int abc_capital_off = 2131755016;
    public static final int abc_capital_on = 2131755017;
    /**
     * The ten shortcut-label fields through abc_prepend_shortcut_label are all blank finals. They
     * take the consecutive values 2131755018 to 2131755027 from the static block.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131755028;
    public static final int abc_searchview_description_clear = 2131755029;
    public static final int abc_searchview_description_query = 2131755030;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755032;
    public static final int abc_searchview_description_voice = 2131755033;
    public static final int abc_shareactionprovider_share_with = 2131755034;
    public static final int abc_shareactionprovider_share_with_application = 2131755035;
    public static final int abc_toolbar_collapse_description = 2131755036;
    /**
     * Past the abc run, which ends at 2131755036, the values jump to 2131755313 and then
     * 2131755344; both are inline constants.
     */
    public static final int search_menu_title = 2131755313;
    public static final int status_bar_notification_info_overflow = 2131755344;

    static {
        // Each assignment fills the gap its field leaves in the inline sequence, for example
        // 2131755011 between 2131755010 and 2131755012.
        abc_action_bar_up_description = 2131755011;
        abc_activity_chooser_view_see_all = 2131755014;
        abc_menu_alt_shortcut_label = 2131755018;
        abc_menu_ctrl_shortcut_label = 2131755019;
        abc_menu_delete_shortcut_label = 2131755020;
        abc_menu_enter_shortcut_label = 2131755021;
        abc_menu_function_shortcut_label = 2131755022;
        abc_menu_meta_shortcut_label = 2131755023;
        abc_menu_shift_shortcut_label = 2131755024;
        abc_menu_space_shortcut_label = 2131755025;
        abc_menu_sym_shortcut_label = 2131755026;
        abc_prepend_shortcut_label = 2131755027;
        abc_searchview_description_search = 2131755031;
    }
}
