package com.zenbenex.filtered_view;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}

		public static final int imageFilterColor = 0x7f030116;
		public static final int imageFilterMode = 0x7f030117;
		public static final int stateCount = 0x7f0301c1;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] ImageFilter = {
			0x7f030116, 0x7f030117
		};
		public static final int ImageFilter_imageFilterColor = 0;
		public static final int ImageFilter_imageFilterMode = 1;
		public static final int[] MultiCheckable = {
			0x7f0301c1
		};
		public static final int MultiCheckable_stateCount = 0;
	}

	public static final class string {
		private string() {}

		public static final int app_name = 0x7f0e003d;
	}

	public static final class style {
		private style() {}

		public static final int MultiChackableImageViewThree = 0x7f0f011e;
		public static final int MultiCheckableImageViewFour = 0x7f0f011f;
	}

}
