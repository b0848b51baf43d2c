package com.renrelix.android.fw2.utils;

public final class R {

	public static final class string {
		public static final int config_pid = 2131034112;
		public static final int config_channel = 2131034113;
		public static final int config_pt = 2131034114;
		public static final int config_dt = 2131034115;
	}

}
