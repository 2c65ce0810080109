package com.obrenia.common.ui.library;

public final class R {
    public static final class color {
        public static final int umeng_fb_color_btn_normal=0x7f0c0041;
        public static final int umeng_fb_color_btn_pressed=0x7f0c0042;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02018e;
        public static final int umeng_common_gradient_green=0x7f020271;
        public static final int umeng_common_gradient_orange=0x7f020272;
        public static final int umeng_common_gradient_red=0x7f020273;
        public static final int umeng_fb_arrow_right=0x7f020274;
        public static final int umeng_fb_back_normal=0x7f020275;
        public static final int umeng_fb_back_selected=0x7f020276;
        public static final int umeng_fb_back_selector=0x7f020277;
        public static final int umeng_fb_bar_bg=0x7f020278;
        public static final int umeng_fb_btn_bg_selector=0x7f020279;
        public static final int umeng_fb_conversation_bg=0x7f02027a;
        public static final int umeng_fb_gradient_green=0x7f02027b;
        public static final int umeng_fb_gradient_orange=0x7f02027c;
        public static final int umeng_fb_gray_frame=0x7f02027d;
        public static final int umeng_fb_list_item=0x7f02027e;
        public static final int umeng_fb_list_item_pressed=0x7f02027f;
        public static final int umeng_fb_list_item_selector=0x7f020280;
        public static final int umeng_fb_logo=0x7f020281;
        public static final int umeng_fb_point_new=0x7f020282;
        public static final int umeng_fb_point_normal=0x7f020283;
        public static final int umeng_fb_reply_left_bg=0x7f020284;
        public static final int umeng_fb_reply_right_bg=0x7f020285;
        public static final int umeng_fb_see_list_normal=0x7f020286;
        public static final int umeng_fb_see_list_pressed=0x7f020287;
        public static final int umeng_fb_see_list_selector=0x7f020288;
        public static final int umeng_fb_statusbar_icon=0x7f020289;
        public static final int umeng_fb_submit_selector=0x7f02028a;
        public static final int umeng_fb_tick_normal=0x7f02028b;
        public static final int umeng_fb_tick_selected=0x7f02028c;
        public static final int umeng_fb_tick_selector=0x7f02028d;
        public static final int umeng_fb_top_banner=0x7f02028e;
        public static final int umeng_fb_user_bubble=0x7f02028f;
        public static final int umeng_fb_write_normal=0x7f020290;
        public static final int umeng_fb_write_pressed=0x7f020291;
        public static final int umeng_fb_write_selector=0x7f020292;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020293;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020294;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020295;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020296;
        public static final int umeng_update_btn_check_on_holo_light=0x7f020297;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020298;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020299;
        public static final int umeng_update_button_cancel_bg_normal=0x7f02029a;
        public static final int umeng_update_button_cancel_bg_selector=0x7f02029b;
        public static final int umeng_update_button_cancel_bg_tap=0x7f02029c;
        public static final int umeng_update_button_check_selector=0x7f02029d;
        public static final int umeng_update_button_close_bg_selector=0x7f02029e;
        public static final int umeng_update_button_ok_bg_focused=0x7f02029f;
        public static final int umeng_update_button_ok_bg_normal=0x7f0202a0;
        public static final int umeng_update_button_ok_bg_selector=0x7f0202a1;
        public static final int umeng_update_button_ok_bg_tap=0x7f0202a2;
        public static final int umeng_update_close_bg_normal=0x7f0202a3;
        public static final int umeng_update_close_bg_tap=0x7f0202a4;
        public static final int umeng_update_dialog_bg=0x7f0202a5;
        public static final int umeng_update_title_bg=0x7f0202a6;
        public static final int umeng_update_wifi_disable=0x7f0202a7;
    }
    public static final class id {
        public static final int umeng_common_icon_view=0x7f0d02c8;
        public static final int umeng_common_notification=0x7f0d02cc;
        public static final int umeng_common_notification_controller=0x7f0d02c9;
        public static final int umeng_common_progress_bar=0x7f0d02cf;
        public static final int umeng_common_progress_text=0x7f0d02ce;
        public static final int umeng_common_rich_notification_cancel=0x7f0d02cb;
        public static final int umeng_common_rich_notification_continue=0x7f0d02ca;
        public static final int umeng_common_title=0x7f0d02cd;
        public static final int umeng_fb_back=0x7f0d02d1;
        public static final int umeng_fb_contact_header=0x7f0d02d0;
        public static final int umeng_fb_contact_info=0x7f0d02d3;
        public static final int umeng_fb_contact_update_at=0x7f0d02d4;
        public static final int umeng_fb_conversation_contact_entry=0x7f0d02d6;
        public static final int umeng_fb_conversation_header=0x7f0d02d5;
        public static final int umeng_fb_conversation_list_wrapper=0x7f0d02d7;
        public static final int umeng_fb_conversation_umeng_logo=0x7f0d02dc;
        public static final int umeng_fb_list_reply_header=0x7f0d02dd;
        public static final int umeng_fb_reply_content=0x7f0d02db;
        public static final int umeng_fb_reply_content_wrapper=0x7f0d02d9;
        public static final int umeng_fb_reply_date=0x7f0d02de;
        public static final int umeng_fb_reply_list=0x7f0d02d8;
        public static final int umeng_fb_save=0x7f0d02d2;
        public static final int umeng_fb_send=0x7f0d02da;
        public static final int umeng_update_content=0x7f0d02e1;
        public static final int umeng_update_id_cancel=0x7f0d02e4;
        public static final int umeng_update_id_check=0x7f0d02e2;
        public static final int umeng_update_id_close=0x7f0d02e0;
        public static final int umeng_update_id_ignore=0x7f0d02e5;
        public static final int umeng_update_id_ok=0x7f0d02e3;
        public static final int umeng_update_wifi_indicator=0x7f0d02df;
    }
    public static final class layout {
        public static final int umeng_common_download_notification=0x7f0300fc;
        public static final int umeng_fb_activity_contact=0x7f0300fd;
        public static final int umeng_fb_activity_conversation=0x7f0300fe;
        public static final int umeng_fb_list_header=0x7f0300ff;
        public static final int umeng_fb_list_item=0x7f030100;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030101;
        public static final int umeng_update_dialog=0x7f030102;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f060010;
        public static final int UMBreak_Network=0x7f060011;
        public static final int UMDialog_InstallAPK=0x7f060012;
        public static final int UMGprsCondition=0x7f060013;
        public static final int UMIgnore=0x7f060014;
        public static final int UMNewVersion=0x7f060015;
        public static final int UMNotNow=0x7f060016;
        public static final int UMTargetSize=0x7f060017;
        public static final int UMToast_IsUpdating=0x7f060018;
        public static final int UMUpdateCheck=0x7f06002e;
        public static final int UMUpdateContent=0x7f060019;
        public static final int UMUpdateNow=0x7f06001a;
        public static final int UMUpdateSize=0x7f06001b;
        public static final int UMUpdateTitle=0x7f06001c;
        public static final int app_name=0x7f06004b;
        public static final int umeng_common_action_cancel=0x7f06001d;
        public static final int umeng_common_action_continue=0x7f06001e;
        public static final int umeng_common_action_info_exist=0x7f06001f;
        public static final int umeng_common_action_pause=0x7f060020;
        public static final int umeng_common_download_failed=0x7f060021;
        public static final int umeng_common_download_finish=0x7f060022;
        public static final int umeng_common_download_notification_prefix=0x7f060023;
        public static final int umeng_common_icon=0x7f0601e2;
        public static final int umeng_common_info_interrupt=0x7f060024;
        public static final int umeng_common_network_break_alert=0x7f060025;
        public static final int umeng_common_patch_finish=0x7f060026;
        public static final int umeng_common_pause_notification_prefix=0x7f060027;
        public static final int umeng_common_silent_download_finish=0x7f060028;
        public static final int umeng_common_start_download_notification=0x7f060029;
        public static final int umeng_common_start_patch_notification=0x7f06002a;
        public static final int umeng_fb_back=0x7f060006;
        public static final int umeng_fb_contact_info=0x7f060007;
        public static final int umeng_fb_contact_info_hint=0x7f060008;
        public static final int umeng_fb_contact_title=0x7f06002b;
        public static final int umeng_fb_contact_update_at=0x7f060009;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f06002c;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f06002d;
        public static final int umeng_fb_notification_ticker_text=0x7f06000a;
        public static final int umeng_fb_powered_by=0x7f0601e3;
        public static final int umeng_fb_reply_content_default=0x7f06000b;
        public static final int umeng_fb_reply_content_hint=0x7f06000c;
        public static final int umeng_fb_reply_date_default=0x7f06000d;
        public static final int umeng_fb_send=0x7f06000e;
        public static final int umeng_fb_title=0x7f06000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a003a;
    }
}
