package com.privotec.mpandroid;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int icon=0x7f020000;
        public static int image_picker_back=0x7f020001;
        public static int image_picker_bar=0x7f020002;
        public static int image_picker_close=0x7f020003;
        public static int image_picker_instructions=0x7f020004;
        public static int image_picker_instructions_text=0x7f020005;
        public static int image_picker_switch=0x7f020006;
        public static int image_picker_take=0x7f020007;
    }
    public static final class id {
        public static int action_settings=0x7f07000f;
        public static int btnBack=0x7f070007;
        public static int btnGallery=0x7f07000a;
        public static int btnInstructions=0x7f07000c;
        public static int btnRotate=0x7f070009;
        public static int btnTake=0x7f070008;
        public static int cameraPreview=0x7f070004;
        public static int closeButton=0x7f070002;
        public static int frmFlash=0x7f07000b;
        public static int imgBar=0x7f070006;
        public static int imgInstructionsText=0x7f07000d;
        public static int menu_settings=0x7f07000e;
        public static int overlayImageView=0x7f070005;
        public static int rootLayout=0x7f070000;
        public static int rootView=0x7f070003;
        public static int theWebView=0x7f070001;
    }
    public static final class integer {
        public static int google_play_services_version=0x7f050000;
    }
    public static final class layout {
        public static int activity_web_view=0x7f030000;
        public static int image_picker=0x7f030001;
    }
    public static final class menu {
        public static int activity_web_view=0x7f060000;
        public static int image_picker=0x7f060001;
    }
    public static final class string {
        public static int action_settings=0x7f040008;
        public static int app_id=0x7f040001;
        public static int app_name=0x7f040000;
        public static int hello_world=0x7f040002;
        public static int menu_settings=0x7f040003;
        public static int title_activity_camera=0x7f040004;
        public static int title_activity_gallery=0x7f040005;
        public static int title_activity_image_picker=0x7f040007;
        public static int title_activity_web_view=0x7f040006;
    }
}
