package com.belteza.ftmmorpg;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
