package com.melnetor.annotationApi;

public final class R {

    public static final class attr {
        public static final int font = 2130968959;
        public static final int fontProviderAuthority = 2130968961;
        public static final int fontProviderCerts = 2130968962;
        public static final int fontProviderFetchStrategy = 2130968963;
        public static final int fontProviderFetchTimeout = 2130968964;
        public static final int fontProviderPackage = 2130968965;
        public static final int fontProviderQuery = 2130968966;
        public static final int fontStyle = 2130968968;
        public static final int fontWeight = 2130968970;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100021;
        public static final int notification_icon_bg_color = 2131100022;
        public static final int notification_material_background_media_default_color = 2131100023;
        public static final int primary_text_default_material_dark = 2131100028;
        public static final int ripple_material_light = 2131100041;
        public static final int secondary_text_default_material_dark = 2131100043;
        public static final int secondary_text_default_material_light = 2131100044;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165337;
        public static final int compat_button_inset_vertical_material = 2131165338;
        public static final int compat_button_padding_horizontal_material = 2131165339;
        public static final int compat_button_padding_vertical_material = 2131165340;
        public static final int compat_control_corner_material = 2131165341;
        public static final int notification_action_icon_size = 2131166080;
        public static final int notification_action_text_size = 2131166081;
        public static final int notification_big_circle_margin = 2131166082;
        public static final int notification_content_margin_start = 2131166083;
        public static final int notification_large_icon_height = 2131166084;
        public static final int notification_large_icon_width = 2131166085;
        public static final int notification_main_column_padding_top = 2131166086;
        public static final int notification_media_narrow_margin = 2131166087;
        public static final int notification_right_icon_size = 2131166088;
        public static final int notification_right_side_padding_top = 2131166089;
        public static final int notification_small_icon_background_padding = 2131166090;
        public static final int notification_small_icon_size_as_large = 2131166091;
        public static final int notification_subtext_size = 2131166092;
        public static final int notification_top_pad = 2131166093;
        public static final int notification_top_pad_large_text = 2131166094;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232813;
        public static final int notification_bg = 2131232814;
        public static final int notification_bg_low = 2131232815;
        public static final int notification_bg_low_normal = 2131232816;
        public static final int notification_bg_low_pressed = 2131232817;
        public static final int notification_bg_normal = 2131232818;
        public static final int notification_bg_normal_pressed = 2131232819;
        public static final int notification_icon_background = 2131232820;
        public static final int notification_template_icon_bg = 2131232821;
        public static final int notification_template_icon_low_bg = 2131232822;
        public static final int notification_tile_bg = 2131232823;
        public static final int notify_panel_notification_icon_bg = 2131232824;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131361848;
        public static final int action_container = 2131361856;
        public static final int action_divider = 2131361858;
        public static final int action_image = 2131361859;
        public static final int action_text = 2131361866;
        public static final int actions = 2131361867;
        public static final int async = 2131362093;
        public static final int blocking = 2131362143;
        public static final int cancel_action = 2131362241;
        public static final int chronometer = 2131362268;
        public static final int end_padder = 2131362493;
        public static final int forever = 2131362645;
        public static final int icon = 2131362695;
        public static final int icon_group = 2131362702;
        public static final int info = 2131362724;
        public static final int italic = 2131362737;
        public static final int line1 = 2131362973;
        public static final int line3 = 2131362976;
        public static final int media_actions = 2131363048;
        public static final int normal = 2131363149;
        public static final int notification_background = 2131363151;
        public static final int notification_main_column = 2131363152;
        public static final int notification_main_column_container = 2131363153;
        public static final int right_icon = 2131363297;
        public static final int right_side = 2131363298;
        public static final int status_bar_latest_event_content = 2131363521;
        public static final int text = 2131363569;
        public static final int text2 = 2131363570;
        public static final int time = 2131363590;
        public static final int title = 2131363595;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427352;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558893;
        public static final int notification_action_tombstone = 2131558894;
        public static final int notification_media_action = 2131558895;
        public static final int notification_media_cancel_action = 2131558896;
        public static final int notification_template_big_media = 2131558897;
        public static final int notification_template_big_media_custom = 2131558898;
        public static final int notification_template_big_media_narrow = 2131558899;
        public static final int notification_template_big_media_narrow_custom = 2131558900;
        public static final int notification_template_custom_big = 2131558901;
        public static final int notification_template_icon_group = 2131558902;
        public static final int notification_template_lines_media = 2131558903;
        public static final int notification_template_media = 2131558904;
        public static final int notification_template_media_custom = 2131558905;
        public static final int notification_template_part_chronometer = 2131558906;
        public static final int notification_template_part_time = 2131558907;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886289;
        public static final int status_bar_notification_info_overflow = 2131886760;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952029;
        public static final int TextAppearance_Compat_Notification_Info = 2131952030;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131952031;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952032;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131952033;
        public static final int TextAppearance_Compat_Notification_Media = 2131952034;
        public static final int TextAppearance_Compat_Notification_Time = 2131952035;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131952036;
        public static final int TextAppearance_Compat_Notification_Title = 2131952037;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131952038;
        public static final int Widget_Compat_NotificationActionContainer = 2131952276;
        public static final int Widget_Compat_NotificationActionText = 2131952277;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = new int[]{2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968959, 2130968968, 2130968969, 2130968970, 2130969570};

        private styleable() {
        }
    }
}
