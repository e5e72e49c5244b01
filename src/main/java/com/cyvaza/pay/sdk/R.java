package com.cyvaza.pay.sdk;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
		public static final int title_background = 0x7f020002;
		public static final int wait_bar = 0x7f020003;
	};

	public static final class id {
		public static final int title_service = 0x7f050000;
		public static final int webview = 0x7f050001;
		public static final int service_progressbar = 0x7f050002;
		public static final int about_dialog_webview_progress = 0x7f050003;
	};

	public static final class layout {
		public static final int service = 0x7f030000;
	};

	public static final class string {
		public static final int app_name = 0x7f040000;
		public static final int hello_world = 0x7f040001;
		public static final int menu_settings = 0x7f040002;
		public static final int title_activity_main = 0x7f040003;
		public static final int service_title = 0x7f040004;
		public static final int dialog_data_reading = 0x7f040005;
		public static final int pay_sms_sent = 0x7f040006;
	};

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	};
}
