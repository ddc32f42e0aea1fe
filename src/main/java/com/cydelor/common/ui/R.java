package com.cydelor.common.ui;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int adsorbColor = 2130968623;

        public static final int adsorbEnable = 2130968624;

        public static final int autoSize = 2130968643;

        public static final int borderColor = 2130968681;

        public static final int borderEnable = 2130968682;

        public static final int cardBackgroundColor = 2130968717;

        public static final int cardCornerRadius = 2130968718;

        public static final int cardElevation = 2130968719;

        public static final int cardMaxElevation = 2130968721;

        public static final int cardPreventCornerOverlap = 2130968722;

        public static final int cardUseCompatPadding = 2130968723;

        public static final int contentPadding = 2130968822;

        public static final int contentPaddingBottom = 2130968823;

        public static final int contentPaddingLeft = 2130968824;

        public static final int contentPaddingRight = 2130968825;

        public static final int contentPaddingTop = 2130968826;

        public static final int cpyEnable = 2130968853;

        public static final int ctrlEnable = 2130968858;

        public static final int ctrl_gravity = 2130968859;

        public static final int ctrl_textSize = 2130968860;

        public static final int delEnable = 2130968868;

        public static final int hint = 2130968995;

        public static final int letterText = 2130969157;

        public static final int max = 2130969213;

        public static final int maxWidget = 2130969220;

        public static final int min = 2130969223;

        public static final int mirEnable = 2130969226;

        public static final int normalColor = 2130969233;

        public static final int orientation = 2130969236;

        public static final int progress = 2130969273;

        public static final int seekBarHeight = 2130969370;

        public static final int strokeEnable = 2130969428;

        public static final int textSpacing = 2130969506;

        public static final int thumb = 2130969511;
    }


    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 2131099774;

        public static final int cardview_light_background = 2131099775;

        public static final int cardview_shadow_end_color = 2131099776;

        public static final int cardview_shadow_start_color = 2131099777;

        public static final int commonui_bg_dialog_window = 2131099840;

        public static final int commonui_dialog_txt_selector = 2131099841;
    }


    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 2131165305;

        public static final int cardview_default_elevation = 2131165306;

        public static final int cardview_default_radius = 2131165307;
    }


    public static final class drawable {
        private drawable() {
        }

        public static final int commonui_anim_loading = 2131231757;

        public static final int commonui_dialog_text_black_selector = 2131231758;

        public static final int commonui_loading_01 = 2131231759;

        public static final int commonui_loading_02 = 2131231760;

        public static final int commonui_loading_03 = 2131231761;

        public static final int commonui_loading_04 = 2131231762;

        public static final int commonui_loading_05 = 2131231763;

        public static final int commonui_loading_06 = 2131231764;

        public static final int commonui_loading_07 = 2131231765;

        public static final int commonui_loading_08 = 2131231766;

        public static final int commonui_loading_09 = 2131231767;

        public static final int commonui_ripple_bg = 2131231768;

        public static final int commonui_ripple_round_bg = 2131231769;

        public static final int icon_copy_ui = 2131232563;

        public static final int icon_delete_ui = 2131232566;

        public static final int icon_mirror_ui = 2131232596;

        public static final int icon_rotate_ui = 2131232617;
    }


    public static final class id {
        private id() {
        }

        public static final int BOTTOM = 2131361793;

        public static final int CENTER = 2131361796;

        public static final int LEFT = 2131361803;

        public static final int RIGHT = 2131361805;

        public static final int TOP = 2131361809;

        public static final int alter_dialog_cancel = 2131361896;

        public static final int alter_dialog_confirm = 2131361897;

        public static final int alter_dialog_main_text = 2131361898;

        public static final int alter_dialog_title = 2131361899;

        public static final int horizontal = 2131362688;

        public static final int position = 2131363215;

        public static final int root_clickable_view = 2131363366;

        public static final int time_progressbar = 2131363591;

        public static final int vertical = 2131364091;
    }


    public static final class layout {
        private layout() {
        }

        public static final int commonui_loading_progress = 2131558622;

        public static final int dialog_alter_base_new = 2131558641;
    }


    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886289;

        public static final int dialog_cancel = 2131886381;

        public static final int dialog_confirm = 2131886382;

        public static final int request_camera_show_tips = 2131886665;

        public static final int request_permission_setting = 2131886670;

        public static final int request_record_show_tips = 2131886676;

        public static final int request_setting_camera_permission = 2131886677;

        public static final int request_setting_record_permission = 2131886678;

        public static final int request_setting_storage_permission = 2131886679;

        public static final int request_storage_show_tips = 2131886680;
    }


    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 2131951634;

        public static final int CardView = 2131951845;

        public static final int CardView_Dark = 2131951846;

        public static final int CardView_Light = 2131951847;

        public static final int commonui_AlterDialog = 2131952430;

        public static final int commonui_Theme_dialog = 2131952431;
    }


    public static final class styleable {
        private styleable() {
        }

        public static final int[] CardView = {
                16843071, 16843072, 2130968717, 2130968718, 2130968719,
                2130968721, 2130968722, 2130968723, 2130968822, 2130968823,
                2130968824, 2130968825, 2130968826
        };


        public static final int CardView_android_minHeight = 1;

        public static final int CardView_android_minWidth = 0;

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 6;

        public static final int CardView_cardUseCompatPadding = 7;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 9;

        public static final int CardView_contentPaddingLeft = 10;

        public static final int CardView_contentPaddingRight = 11;

        public static final int CardView_contentPaddingTop = 12;

        public static final int[] CtrlTransEditorView = {
                2130968643, 2130968681, 2130968682, 2130968853, 2130968858,
                2130968859, 2130968860, 2130968868, 2130968995, 2130969220,
                2130969226, 2130969428
        };


        public static final int CtrlTransEditorView_autoSize = 0;

        public static final int CtrlTransEditorView_borderColor = 1;

        public static final int CtrlTransEditorView_borderEnable = 2;

        public static final int CtrlTransEditorView_cpyEnable = 3;

        public static final int CtrlTransEditorView_ctrlEnable = 4;

        public static final int CtrlTransEditorView_ctrl_gravity = 5;

        public static final int CtrlTransEditorView_ctrl_textSize = 6;

        public static final int CtrlTransEditorView_delEnable = 7;

        public static final int CtrlTransEditorView_hint = 8;

        public static final int CtrlTransEditorView_maxWidget = 9;

        public static final int CtrlTransEditorView_mirEnable = 10;

        public static final int CtrlTransEditorView_strokeEnable = 11;

        public static final int[] LetterSpacingTextView = {
                2130969157, 2130969506
        };


        public static final int LetterSpacingTextView_letterText = 0;

        public static final int LetterSpacingTextView_textSpacing = 1;

        public static final int[] SeekBarView = {
                2130968623, 2130968624, 2130969213, 2130969223, 2130969233,
                2130969236, 2130969273, 2130969370, 2130969511
        };


        public static final int SeekBarView_adsorbColor = 0;

        public static final int SeekBarView_adsorbEnable = 1;

        public static final int SeekBarView_max = 2;

        public static final int SeekBarView_min = 3;

        public static final int SeekBarView_normalColor = 4;

        public static final int SeekBarView_orientation = 5;

        public static final int SeekBarView_progress = 6;

        public static final int SeekBarView_seekBarHeight = 7;

        public static final int SeekBarView_thumb = 8;
    }
}
