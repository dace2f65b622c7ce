package com.belteza.ftmmorpg;

/**
 * Class with some global release settings
 */
public class ReleaseGS {
	public static final boolean SHOW_PROMO_SCREEN = true;
	public static final long SPLASH_SCREEN_TIME = 4000L;
	public static final boolean MARKET_WITH_RESTRICTIONS = false;
	public static final boolean AMAZON = false;
}
