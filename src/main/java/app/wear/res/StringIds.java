/*
 * Gathers named int constants in three declaration groups. The first group ascends but skips
 * ahead, for example from 2131886109 to 2131886129, so a value cannot be worked out from its
 * neighbour. Each field is a compile-time constant, so code that reads one has the number copied
 * in. A change here reaches that code only when it is rebuilt.
 */
package app.wear.res;

public final class StringIds {

    /**
     * The values rise with the alphabetical order of the names but leave gaps between runs.
     */
    public final static int
    a11y_no_data = 2131886080,
    a11y_no_permission = 2131886081,
    a11y_template_range = 2131886082,
    abc_action_bar_home_description = 2131886083,
    abc_action_bar_up_description = 2131886084,
    abc_action_menu_overflow_description = 2131886085,
    abc_action_mode_done = 2131886086,
    abc_activity_chooser_view_see_all = 2131886087,
    abc_activitychooserview_choose_application = 2131886088,
    abc_capital_off = 2131886089,
    abc_capital_on = 2131886090,
    abc_menu_alt_shortcut_label = 2131886091,
    abc_menu_ctrl_shortcut_label = 2131886092,
    abc_menu_delete_shortcut_label = 2131886093,
    abc_menu_enter_shortcut_label = 2131886094,
    abc_menu_function_shortcut_label = 2131886095,
    abc_menu_meta_shortcut_label = 2131886096,
    abc_menu_shift_shortcut_label = 2131886097,
    abc_menu_space_shortcut_label = 2131886098,
    abc_menu_sym_shortcut_label = 2131886099,
    abc_prepend_shortcut_label = 2131886100,
    abc_search_hint = 2131886101,
    abc_searchview_description_clear = 2131886102,
    abc_searchview_description_query = 2131886103,
    abc_searchview_description_search = 2131886104,
    abc_searchview_description_submit = 2131886105,
    abc_searchview_description_voice = 2131886106,
    abc_shareactionprovider_share_with = 2131886107,
    abc_shareactionprovider_share_with_application = 2131886108,
    abc_toolbar_collapse_description = 2131886109,

    buttons_rect_bottom_center = 2131886129,
    buttons_rect_bottom_left = 2131886130,
    buttons_rect_bottom_right = 2131886131,
    buttons_rect_left_bottom = 2131886132,
    buttons_rect_left_center = 2131886133,
    buttons_rect_left_top = 2131886134,
    buttons_rect_right_bottom = 2131886135,
    buttons_rect_right_center = 2131886136,
    buttons_rect_right_top = 2131886137,
    buttons_rect_top_center = 2131886138,
    buttons_rect_top_left = 2131886139,
    buttons_rect_top_right = 2131886140,
    buttons_round_bottom_center = 2131886141,
    buttons_round_bottom_left = 2131886142,
    buttons_round_bottom_left_lower = 2131886143,
    buttons_round_bottom_left_upper = 2131886144,
    buttons_round_bottom_right = 2131886145,
    buttons_round_bottom_right_lower = 2131886146,
    buttons_round_bottom_right_upper = 2131886147,
    buttons_round_center_left = 2131886148,
    buttons_round_center_right = 2131886149,
    buttons_round_top_center = 2131886150,
    buttons_round_top_left = 2131886151,
    buttons_round_top_left_lower = 2131886152,
    buttons_round_top_left_upper = 2131886153,
    buttons_round_top_right = 2131886154,
    buttons_round_top_right_lower = 2131886155,
    buttons_round_top_right_upper = 2131886156,
    copy = 2131886186,
    dismiss_overlay_button_label = 2131886194,
    expand_button_title = 2131886200,
    generic_cancel = 2131886205,
    generic_yes = 2131886206,
    not_set = 2131886336,
    preference_copied = 2131886345,
    search_menu_title = 2131886351,
    status_bar_notification_info_overflow = 2131886370,
    summary_collapsed_preference_list = 2131886371,
    v7_preference_off = 2131886423,
    v7_preference_on = 2131886424;

    /**
     * These values sit inside the first group's gaps: 2131886181 to 2131886183 lie between
     * 2131886156 and 2131886186, and 2131886334 lies just below 2131886336. Sorting by group
     * therefore differs from sorting by value.
     */
    public final static int
    complicationDrawable_noDataText = 2131886181,
    complicationDrawable_textTypeface = 2131886182,
    complicationDrawable_titleTypeface = 2131886183,
    navigation_drawer_content_description = 2131886334;

    /**
     * 2131886374 to 2131886376 fall between the first group's 2131886371 and 2131886423.
     */
    public final static int
    time_difference_now = 2131886374,
    time_difference_short_days_and_hours = 2131886375,
    time_difference_short_hours_and_minutes = 2131886376;
}
