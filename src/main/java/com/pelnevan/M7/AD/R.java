package com.pelnevan.M7.AD;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int secondaryTextColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class drawable {
        public static final int edit_icon=0x7f020000;
        public static final int m7=0x7f020001;
    }
    public static final class id {
        public static final int screen=0x7f050000;
        public static final int text_entry_button=0x7f050001;
        public static final int username_edit=0x7f050002;
        public static final int username_view=0x7f050003;
        public static final int password_view=0x7f050004;
        public static final int password_edit=0x7f050005;
        public static final int papago_pane=0x7f050006;
        public static final int relativeLayout1=0x7f050007;
        public static final int input_edit=0x7f050008;
        public static final int LinearLayout01=0x7f050009;
        public static final int ad=0x7f05000a;
        public static final int adlayout = 0x7f05000b;
        public static final int description = 0x7f05000c;
    }
    public static final class layout {
        public static final int alert_dialog=0x7f030000;
        public static final int alert_dialog_ime_text=0x7f030001;
        public static final int alert_dialog_text_entry=0x7f030002;
        public static final int bitmap=0x7f030003;
        public static final int edittext_ime=0x7f030004;
        public static final int main=0x7f030005;
        
    }
    public static final class string {
        public static final int activity_alert_dialog=0x7f040001;
		public static final int alert_dialog_text_entry=0x7f040002;
        public static final int alert_dialog_username=0x7f040003;
        public static final int alert_dialog_password=0x7f040004;
        public static final int alert_dialog_ok=0x7f040005;
        public static final int alert_dialog_cancel=0x7f040006;       
        public static final int alert_dialog_ime_text=0x7f040007;
        public static final int alert_dialog_usertitle = 0x7f040008;
        public static final int alert_dialog_nosdcard = 0x7f040009;
        public static final int alert_dialog_gpssetting = 0x7f04000A;
        public static final int alert_dialog_nonsupportdev1 = 0x7f04000C;
        public static final int alert_dialog_nonsupportdev2 = 0x7f04000D;
        public static final int alert_dialog_tmcdlfailed = 0x7f04000B;
        public static final int alert_dialog_nativemsg001 = 0x7f04000E;
        public static final int alert_dialog_nativemsg002 = 0x7f04000F;
        public static final int alert_dialog_nonsupportproduct = 0x7f040010;



        public static final int app_name=0x7f040000;
      
    }
    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
    }
}
