package com.zenbenex.advancedstreaming;

public final class R {
	private R() {
	}

}
