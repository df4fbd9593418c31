package br.eng.moretto.android.barcodescanner;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int contents_text = 2131099728;
        public static final int default_background = 2131099734;
        public static final int encode_view = 2131099775;
        public static final int green = 2131099780;
        public static final int green_dark = 2131099781;
        public static final int green_light = 2131099782;
        public static final int high_priority = 2131099783;
        public static final int low_priority = 2131099789;
        public static final int no_priority = 2131099829;
        public static final int normal_priority = 2131099830;
        public static final int possible_result_points = 2131099835;
        public static final int primary = 2131099836;
        public static final int primary_dark = 2131099837;
        public static final int primary_light = 2131099840;
        public static final int red = 2131099853;
        public static final int red_dark = 2131099854;
        public static final int red_light = 2131099855;
        public static final int result_minor_text = 2131099856;
        public static final int result_points = 2131099857;
        public static final int result_text = 2131099858;
        public static final int result_view = 2131099859;
        public static final int secondary1 = 2131099864;
        public static final int secondary1_dark = 2131099865;
        public static final int secondary1_light = 2131099866;
        public static final int secondary2 = 2131099867;
        public static final int secondary2_dark = 2131099868;
        public static final int secondary2_light = 2131099869;
        public static final int status_text = 2131099875;
        public static final int transparent = 2131099886;
        public static final int viewfinder_laser = 2131099887;
        public static final int viewfinder_mask = 2131099888;
        public static final int warning_color = 2131099890;
        public static final int white1 = 2131099892;
        public static final int complement = 2131099725;
        public static final int complement_dark = 2131099726;
        public static final int complement_light = 2131099727;
    }

    public static final class dimen {
        private dimen() {}

        public static final int half_padding = 2131165349;
        public static final int standard_padding = 2131165455;
    }

    public static final class id {
        private id() {}

        public static final int barcode_image_view = 2131296300;
        public static final int contents_supplement_text_view = 2131296371;
        public static final int contents_text_view = 2131296372;
        public static final int decode = 2131296403;
        public static final int decode_failed = 2131296404;
        public static final int decode_succeeded = 2131296405;
        public static final int format_text_view = 2131296468;
        public static final int launch_product_query = 2131296562;
        public static final int meta_text_view = 2131296591;
        public static final int meta_text_view_label = 2131296592;
        public static final int preview_view = 2131296655;
        public static final int quit = 2131296658;
        public static final int restart_preview = 2131296683;
        public static final int result_button_view = 2131296684;
        public static final int result_view = 2131296685;
        public static final int return_scan_result = 2131296690;
        public static final int status_view = 2131296762;
        public static final int time_text_view = 2131296809;
        public static final int type_text_view = 2131296870;
        public static final int viewfinder_view = 2131296881;
    }

    public static final class layout {
        private layout() {}

        public static final int capture = 2131492929;
    }

    public static final class raw {
        private raw() {}

        public static final int beep = 2131689492;
        public static final int censor = 2131689493;
        public static final int error = 2131689494;
    }

    public static final class string {
        private string() {}

        public static final int msg_default_format = 2131755219;
        public static final int msg_default_meta = 2131755220;
        public static final int msg_default_status = 2131755221;
        public static final int msg_default_time = 2131755222;
        public static final int msg_default_type = 2131755223;
    }

    public static final class style {
        private style() {}

        public static final int ResultButton = 2131820766;
    }
}
