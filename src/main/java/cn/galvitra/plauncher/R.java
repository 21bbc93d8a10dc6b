package cn.galvitra.plauncher;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int fade_in = 0x7f01001c;
        public static final int fade_out = 0x7f01001d;
    }
    public static final class attr {
        private attr() {}
        public static final int backIcon = 0x7f030047;
        public static final int backgroundColor = 0x7f030049;
        public static final int menuIcon = 0x7f030314;
        public static final int showBackButton = 0x7f0303c7;
        public static final int showMenuButton = 0x7f0303ca;
        public static final int titleText = 0x7f03049a;
        public static final int titleTextColor = 0x7f03049c;
    }
    public static final class color {
        private color() {}
        public static final int bg_btm = 0x7f050021;
        public static final int seed_blue = 0x7f050304;
        public static final int seed_orange = 0x7f050305;
        public static final int seed_purple = 0x7f050306;
        public static final int seed_yellow = 0x7f050307;
    }
    public static final class dimen {
        private dimen() {}
        public static final int cell_size = 0x7f060055;
        public static final int corner_radius = 0x7f06005e;
        public static final int elevation_medium = 0x7f060092;
        public static final int elevation_small = 0x7f060093;
        public static final int icon_size = 0x7f06009e;
        public static final int spacing_large = 0x7f060319;
        public static final int spacing_medium = 0x7f06031a;
        public static final int spacing_small = 0x7f06031b;
        public static final int widget_padding = 0x7f060324;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg_app_icon = 0x7f07007a;
        public static final int bg_notification_badge = 0x7f07007b;
        public static final int bg_widget_default = 0x7f07007c;
        public static final int dot_indicator_active = 0x7f07009d;
        public static final int dot_indicator_inactive = 0x7f07009e;
        public static final int ic_default_widget = 0x7f0700a4;
        public static final int ic_edit = 0x7f0700a5;
        public static final int ic_launcher_background = 0x7f0700a7;
        public static final int ic_launcher_foreground = 0x7f0700a8;
        public static final int ic_menu_add = 0x7f0700ac;
        public static final int ic_menu_settings = 0x7f0700ad;
        public static final int ic_menu_widget = 0x7f0700ae;
        public static final int ic_p2l = 0x7f0700b3;
        public static final int ic_resize = 0x7f0700b4;
        public static final int ic_widget_clock = 0x7f0700b6;
        public static final int ic_widget_weather = 0x7f0700b7;
        public static final int popup_background = 0x7f0700ff;
    }
    public static final class id {
        private id() {}
        public static final int action_delete = 0x7f08003c;
        public static final int action_info = 0x7f08003f;
        public static final int action_resize = 0x7f080045;
        public static final int action_settings = 0x7f080046;
        public static final int activityList = 0x7f080049;
        public static final int activityName = 0x7f08004a;
        public static final int activity_class_name = 0x7f08004c;
        public static final int activity_title = 0x7f08004d;
        public static final int appName = 0x7f08005a;
        public static final int app_container = 0x7f08005b;
        public static final int app_grid = 0x7f08005c;
        public static final int badge = 0x7f080064;
        public static final int blueTheme = 0x7f08006b;
        public static final int btn_back = 0x7f080071;
        public static final int btn_cancel = 0x7f080072;
        public static final int btn_check_for_updates = 0x7f080073;
        public static final int btn_confirm = 0x7f080074;
        public static final int btn_copy = 0x7f080075;
        public static final int btn_menu = 0x7f080076;
        public static final int btn_open_official_website = 0x7f080077;
        public static final int colorPickerButton = 0x7f08008f;
        public static final int content = 0x7f080094;
        public static final int content_frame = 0x7f080096;
        public static final int customTheme = 0x7f0800a0;
        public static final int defaultTheme = 0x7f0800a7;
        public static final int edit_indicator = 0x7f0800c6;
        public static final int icon = 0x7f0800f0;
        public static final int item_span_x = 0x7f0800fe;
        public static final int item_span_y = 0x7f0800ff;
        public static final int iv = 0x7f080101;
        public static final int iv_widget_icon = 0x7f080102;
        public static final int main = 0x7f080115;
        public static final int main_pager = 0x7f080116;
        public static final int menu_add_app = 0x7f080130;
        public static final int menu_add_widget = 0x7f080131;
        public static final int menu_settings = 0x7f080132;
        public static final int orangeTheme = 0x7f080179;
        public static final int purpleTheme = 0x7f08018e;
        public static final int recyclerView = 0x7f080192;
        public static final int recycler_view = 0x7f080193;
        public static final int resize_handle = 0x7f080195;
        public static final int root_layout = 0x7f08019b;
        public static final int rvApps = 0x7f08019e;
        public static final int shortcut_icon = 0x7f0801b9;
        public static final int shortcut_name = 0x7f0801ba;
        public static final int size_group = 0x7f0801bf;
        public static final int switch_setting = 0x7f0801df;
        public static final int themeRadioGroup = 0x7f0801fe;
        public static final int title = 0x7f080200;
        public static final int titleBar = 0x7f080201;
        public static final int tv = 0x7f080210;
        public static final int tv_crash_log = 0x7f080211;
        public static final int tv_setting_name = 0x7f080212;
        public static final int tv_setting_selection = 0x7f080213;
        public static final int tv_setting_value = 0x7f080214;
        public static final int tv_title = 0x7f080215;
        public static final int tv_version = 0x7f080216;
        public static final int tv_widget_error = 0x7f080217;
        public static final int tv_widget_title = 0x7f080218;
        public static final int wallpaperCompatTheme = 0x7f080227;
        public static final int widget_container = 0x7f08022a;
        public static final int widget_grid = 0x7f08022b;
        public static final int widget_id = 0x7f08022c;
        public static final int yellowTheme = 0x7f080235;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_about = 0x7f0b001c;
        public static final int activity_allapp = 0x7f0b001d;
        public static final int activity_crash = 0x7f0b001e;
        public static final int activity_dev_shortcut = 0x7f0b001f;
        public static final int activity_main = 0x7f0b0020;
        public static final int activity_setting = 0x7f0b0021;
        public static final int activity_theme_settings = 0x7f0b0022;
        public static final int allapp_item = 0x7f0b0023;
        public static final int dialog_add_shortcut = 0x7f0b0034;
        public static final int dialog_app_picker = 0x7f0b0035;
        public static final int dialog_long_press_menu = 0x7f0b0036;
        public static final int dialog_resize = 0x7f0b0037;
        public static final int dialog_widget_picker = 0x7f0b0038;
        public static final int item_activity = 0x7f0b0039;
        public static final int item_app = 0x7f0b003a;
        public static final int item_app_icon = 0x7f0b003b;
        public static final int item_app_picker = 0x7f0b003c;
        public static final int item_setting = 0x7f0b003d;
        public static final int item_setting_data = 0x7f0b003e;
        public static final int item_setting_normal = 0x7f0b003f;
        public static final int item_setting_selection = 0x7f0b0040;
        public static final int item_widget = 0x7f0b0041;
        public static final int item_widget_picker = 0x7f0b0042;
        public static final int layout_main_1 = 0x7f0b0043;
        public static final int layout_main_2 = 0x7f0b0044;
        public static final int list_item_activity = 0x7f0b004b;
        public static final int view_title_bar = 0x7f0b0089;
        public static final int widget_placeholder = 0x7f0b008a;
    }
    public static final class menu {
        private menu() {}
        public static final int item_actions = 0x7f0d0000;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;
    }
    public static final class raw {
        private raw() {}
        public static final int third_party_license_metadata = 0x7f100002;
        public static final int third_party_licenses = 0x7f100003;
    }
    public static final class string {
        private string() {}
        public static final int about_update = 0x7f11001b;
        public static final int about_www = 0x7f11001c;
        public static final int app_icon = 0x7f11001e;
        public static final int app_name = 0x7f11001f;
        public static final int app_picker_title = 0x7f110020;
        public static final int cancel = 0x7f110028;
        public static final int confirm = 0x7f11003f;
        public static final int delete = 0x7f110040;
        public static final int gcm_defaultSenderId = 0x7f110046;
        public static final int google_api_key = 0x7f110047;
        public static final int google_app_id = 0x7f110048;
        public static final int google_crash_reporting_api_key = 0x7f110049;
        public static final int google_storage_bucket = 0x7f11004a;
        public static final int info = 0x7f11004d;
        public static final int menu_delete = 0x7f110078;
        public static final int menu_info = 0x7f110079;
        public static final int menu_resize = 0x7f11007a;
        public static final int menu_settings = 0x7f11007b;
        public static final int project_id = 0x7f1100c2;
        public static final int resize = 0x7f1100c3;
        public static final int resize_handle = 0x7f1100c4;
        public static final int resize_title = 0x7f1100c5;
        public static final int settings = 0x7f1100ca;
        public static final int title_about = 0x7f1100ce;
        public static final int title_setting = 0x7f1100cf;
        public static final int view_back = 0x7f1100d0;
        public static final int view_menu = 0x7f1100d1;
        public static final int widget_picker_title = 0x7f1100d2;
    }
    public static final class style {
        private style() {}
        public static final int Base_Theme_Pen2LauncherLite = 0x7f120078;
        public static final int DialogTheme = 0x7f120123;
        public static final int LongPressMenuItem = 0x7f120124;
        public static final int Theme_Pen2LauncherLite = 0x7f120274;
        public static final int Theme_Pen2LauncherLite_Transparent = 0x7f120275;
        public static final int myDialogTheme = 0x7f120461;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] TitleBarView = {
            0x7f030047, 0x7f030049, 0x7f030314, 0x7f0303c7,
            0x7f0303ca, 0x7f03049a, 0x7f03049c
        };
        public static final int TitleBarView_backIcon = 0;
        public static final int TitleBarView_backgroundColor = 1;
        public static final int TitleBarView_menuIcon = 2;
        public static final int TitleBarView_showBackButton = 3;
        public static final int TitleBarView_showMenuButton = 4;
        public static final int TitleBarView_titleText = 5;
        public static final int TitleBarView_titleTextColor = 6;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
    }
}
