package mobi.zendanix.test.sdk;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int downloading=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int zendanix_download=0x7f020002;
        public static final int zendanix_download_selected=0x7f020003;
        public static final int zendanix_download_unselected=0x7f020004;
        public static final int zendanix_downloads_section=0x7f020005;
        public static final int zendanix_tuijian_bg=0x7f020006;
        public static final int zendanix_tuijian_title_bg=0x7f020007;
        public static final int zendanix_tuijian_yijian2=0x7f020008;
        public static final int star=0x7f020009;
        public static final int star_gray=0x7f02000a;
    }
    public static final class id {
        public static final int action_settings=0x7f080019;
        public static final int btn=0x7f080000;
        public static final int broadcastButton=0x7f080005;
        public static final int exit=0x7f080002;
        public static final int exitNotify=0x7f080003;
        public static final int popup=0x7f080001;
        public static final int recomand=0x7f080006;
        public static final int zendanix_list_app_recommend_layout=0x7f08000c;
        public static final int zendanix_list_app_recommend_listview=0x7f080010;
        public static final int zendanix_list_app_recommend_title=0x7f08000e;
        public static final int zendanix_list_app_recommend_title_bar=0x7f08000d;
        public static final int zendanix_list_app_recommend_title_right=0x7f08000f;
        public static final int zendanix_list_item_bottom_layout=0x7f080016;
        public static final int zendanix_list_item_download_button=0x7f080018;
        public static final int zendanix_list_item_image=0x7f080011;
        public static final int zendanix_list_item_point=0x7f080014;
        public static final int zendanix_list_item_rating=0x7f080015;
        public static final int zendanix_list_item_summary=0x7f080017;
        public static final int zendanix_list_item_title=0x7f080013;
        public static final int zendanix_list_item_top_layout=0x7f080012;
        public static final int zendanix_list_root=0x7f08000b;
        public static final int zendanix_notification_content=0x7f080008;
        public static final int zendanix_notification_icon=0x7f080007;
        public static final int zendanix_notification_progress_bar=0x7f08000a;
        public static final int zendanix_notification_rate=0x7f080009;
        public static final int timingButton=0x7f080004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int zendanix_notification_for_recommend_app=0x7f030001;
        public static final int zendanix_recommend_app_list=0x7f030002;
        public static final int zendanix_recommend_app_list_item=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
