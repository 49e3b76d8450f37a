package com.zenbenex.fontedtextview;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}

		public static final int typeface = 0x7f03022b;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] FontedTextView = {
			0x7f03022b
		};
		public static final int FontedTextView_typeface = 0;
	}

	public static final class string {
		private string() {}

		public static final int app_name = 0x7f0e003d;
	}

}
