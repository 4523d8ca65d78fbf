/*
 * Holds named int constants in two declaration groups. Each one is a compile-time constant, so
 * code that reads it has the number copied in and sees a change here only after it is rebuilt.
 */
package app.wear.res;

public final class DurationIds {
    public final static int
    abc_config_activityDefaultDur = 2131427328,
    abc_config_activityShortDur = 2131427329,
    cancel_button_image_alpha = 2131427336,
    config_tooltipAnimTime = 2131427339,
    status_bar_notification_info_maxnum = 2131427360;


    /**
     * This group's values fall between those of the first group, from 2131427330 to 2131427338, so
     * the groups are not numeric ranges.
     */
    public final static int
    action_choose_expand_full_duration = 2131427330,
    action_chooser_anim_duration = 2131427331,
    action_chooser_bounce_delay = 2131427332,
    action_chooser_confirmation_duration = 2131427333,
    complicationDrawable_borderStyle = 2131427337,
    complicationDrawable_highlightDurationMs = 2131427338;
}
