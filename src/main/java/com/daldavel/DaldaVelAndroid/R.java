package com.daldavel.DaldaVelAndroid;

public final class R {
	public static final class string {
		public static final int wrapper_userinput_confirm = 0x7f060040;
		public static final int wrapper_userinput_cancel = 0x7f060041;
		public static final int wrapper_userinput_textview = 0x7f060042;
		public static final int wrapper_utility_exit_type_hacked_title = 0x7f060043;
		public static final int wrapper_utility_exit_type_hacked_message = 0x7f060044;
		public static final int wrapper_utility_exit_type_rooted_title = 0x7f060045;
		public static final int wrapper_utility_exit_type_rooted_message = 0x7f060046;
		public static final int wrapper_utility_exit_type_version_invalid_title = 0x7f060047;
		public static final int wrapper_utility_exit_type_version_invalid_message = 0x7f060048;
		public static final int progress_text = 0x7f060049;
		public static final int Enter = 0x7f06004a;
		public static final int Cancel = 0x7f06004b;
		public static final int InfoTel = 0x7f06004c;
		public static final int InfoElse = 0x7f06004d;
		public static final int region_spinner_str = 0x7f06004e;
		public static final int util_context = 0x7f06004f;
		public static final int superuser_context = 0x7f060050;
		public static final int device_is_rooted_context = 0x7f060051;
	}
	public static final class drawable {
		public static final int alert_dialog_icon = 0x7f020000;
		public static final int webview_close_button = 0x7f020057;
	}
}
