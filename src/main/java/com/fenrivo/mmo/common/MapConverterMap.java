/*
 * A single static, mutable map from integer keys to V2d values, shared by every user.
 */
package com.fenrivo.mmo.common;

import com.fenrivo.mmo.common.util.V2d;

import java.util.HashMap;

public class MapConverterMap {
	public static HashMap<Integer, V2d> tilesMap = new HashMap<Integer, V2d>();
}
