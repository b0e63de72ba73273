package com.zm.h5gamerunner;

public final class R {
    public static final class attr {
        public static final int numberProgressBarStyle = 2130771978;
        public static final int progress_current = 2130771968;
        public static final int progress_max = 2130771969;
        public static final int progress_reached_bar_height = 2130771972;
        public static final int progress_reached_color = 2130771971;
        public static final int progress_text_color = 2130771975;
        public static final int progress_text_offset = 2130771976;
        public static final int progress_text_size = 2130771974;
        public static final int progress_text_visibility = 2130771977;
        public static final int progress_unreached_bar_height = 2130771973;
        public static final int progress_unreached_color = 2130771970;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int index_03 = 2130837505;
        public static final int network_not_connect = 2130837506;
        public static final int res_err = 2130837507;
    }

    public static final class id {
        public static final int cr = 2131099652;
        public static final int errorView = 2131099653;
        public static final int invisible = 2131099648;
        public static final int net_err_img = 2131099654;
        public static final int net_err_text = 2131099655;
        public static final int updateprogressbar = 2131099650;
        public static final int updatetip = 2131099651;
        public static final int userinput_btn = 2131099656;
        public static final int userinput_et = 2131099657;
        public static final int visible = 2131099649;
    }

    public static final class layout {
        public static final int checkupdate = 2130903040;
        public static final int error = 2130903041;
        public static final int userinput_dialog = 2130903042;
    }

    public static final class string {
        public static final int ZMSCREORIEN = 2130968576;
        public static final int app_name = 2130968577;
        public static final int g_class_name = 2130968578;
        public static final int gameurl = 2130968579;
    }

    public static final class style {
        public static final int ZM_Dialog = 2131034112;
        public static final int ZM_NumberProgressBar_Funny_Orange = 2131034113;
    }

    public static final class styleable {
        public static final int[] NumberProgressBar = {R.attr.progress_current, R.attr.progress_max, R.attr.progress_unreached_color, R.attr.progress_reached_color, R.attr.progress_reached_bar_height, R.attr.progress_unreached_bar_height, R.attr.progress_text_size, R.attr.progress_text_color, R.attr.progress_text_offset, R.attr.progress_text_visibility};
        public static final int[] Themes = {R.attr.numberProgressBarStyle};
        public static final int NumberProgressBar_progress_current = 0;
        public static final int NumberProgressBar_progress_max = 1;
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        public static final int Themes_numberProgressBarStyle = 0;
    }
}
