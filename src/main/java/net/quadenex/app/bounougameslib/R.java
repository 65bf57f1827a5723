package net.quadenex.app.bounougameslib;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bt_addmore=0x7f020001;
        public static final int bt_addorignal=0x7f020002;
        public static final int bt_info=0x7f020003;
        public static final int bt_pic=0x7f020004;
        public static final int bt_setting=0x7f020005;
        public static final int bt_start=0x7f020006;
        public static final int bt_word=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int list_item_border=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int num_b0=0x7f02000b;
        public static final int num_b1=0x7f02000c;
        public static final int num_b2=0x7f02000d;
        public static final int num_b3=0x7f02000e;
        public static final int num_b4=0x7f02000f;
        public static final int num_b5=0x7f020010;
        public static final int num_b6=0x7f020011;
        public static final int num_b7=0x7f020012;
        public static final int num_b8=0x7f020013;
        public static final int num_b9=0x7f020014;
        public static final int num_s0=0x7f020015;
        public static final int num_s1=0x7f020016;
        public static final int num_s2=0x7f020017;
        public static final int num_s3=0x7f020018;
        public static final int num_s4=0x7f020019;
        public static final int num_s5=0x7f02001a;
        public static final int num_s6=0x7f02001b;
        public static final int num_s7=0x7f02001c;
        public static final int num_s8=0x7f02001d;
        public static final int num_s9=0x7f02001e;
        public static final int num_sc=0x7f02001f;
        public static final int play_headframe00=0x7f020020;
        public static final int play_headframe01=0x7f020021;
        public static final int play_headframe02=0x7f020022;
        public static final int play_headframe03=0x7f020023;
        public static final int play_headframe04=0x7f020024;
        public static final int play_headframe05=0x7f020025;
        public static final int play_headframe06=0x7f020026;
        public static final int play_headframe07=0x7f020027;
        public static final int play_headframe08=0x7f020028;
        public static final int play_headframe09=0x7f020029;
        public static final int play_headframe10=0x7f02002a;
        public static final int play_headframe11=0x7f02002b;
        public static final int plus_icon=0x7f02002c;
        public static final int result_bronze=0x7f02002d;
        public static final int result_gold=0x7f02002e;
        public static final int result_platinum=0x7f02002f;
        public static final int result_silver=0x7f020030;
        public static final int starttext=0x7f020031;
        public static final int toast_window=0x7f020032;
        public static final int toast_window_white=0x7f020033;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int save_file_name=0x7f050001;
        public static final int db_file_name=0x7f050002;
        public static final int trophy_you_are=0x7f050003;
        public static final int  trophy_button_end=0x7f050004;
        public static final int  trophy_button_retry=0x7f050005;
        public static final int  trophy_caption_daily=0x7f050006;
        public static final int  trophy_caption_weekly=0x7f050007;
        public static final int  trophy_caption_monthly=0x7f050008;
        public static final int  trophy_log_text=0x7f050009;
        public static final int  trophy_log_close=0x7f05000a;
        public static final int  trophy_log_link=0x7f05000b;
        public static final int trophy_link_url=0x7f05000c;
        public static final int admob_pub_id=0x7f05000d;
        public static final int paid_ver_link=0x7f05000e;
    }
    public static final class layout {
        public static final int log_dialog=0x7f030002;
        public static final int user_setting=0x7f030008;
        public static final int original_setting=0x7f030003;
        public static final int original_whisper_item=0x7f030004;
        public static final int whisper=0x7f030009;
        public static final int toast_view=0x7f030006;
        public static final int toast_above_view=0x7f030005;
        public static final int frame_setting=0x7f030001;
        public static final int frame_item=0x7f030000;
        public static final int  trophy_dialog=0x7f030007;
    }
    public static final class raw {
        public static final int se_bt=0x7f040000;
    }
    public static final class array {
        public static final int  trophy_action_count=0x7f060000;
        public static final int  trophy_action_message=0x7f060001;
    }
    public static final class id {
        public static final int cancel_button=0x7f08000c;
        public static final int more_button=0x7f080008;
        public static final int save_button=0x7f08000b;
        public static final int  trophy_dialog_text=0x7f08000e;
        public static final int link_button=0x7f08000f;
        public static final int  start_button=0x7f080010;
        public static final int bg_image=0x7f080011;
        public static final int toast_layout=0x7f080012;
        public static final int whisper_button=0x7f080013;
        public static final int original_whisper_item_text=0x7f08000d;
        public static final int frame_image=0x7f080000;
        public static final int frame_list=0x7f080002;
        public static final int ad_layout=0x7f080003;
        public static final int original_list=0x7f080009;
        public static final int original_button=0x7f080014;
        public static final int whisper_layout=0x7f080001;
        public static final int frame_button=0x7f080015;
        public static final int button_layout=0x7f08000a;
        public static final int log_daily=0x7f080004;
        public static final int log_weekly=0x7f080005;
        public static final int log_monthly=0x7f080006;
        public static final int text_content=0x7f080007;
        public static final int image_button=0x7f080016;
    }
    public static final class integer {
        public static final int message_interval=0x7f070001;
        public static final int whisper_limitter=0x7f070003;
        public static final int adlantin_interval=0x7f070000;
        public static final int message_marginBottom=0x7f070002;
    }
}
