package com.solsadex.android.engine;

import java.lang.reflect.Field;

/**
 * The string resource fields of the game's own R (com.belteza.FieldsImpl), which the engine reads
 * by name.
 */
public interface FieldsInterface {
	Field[] getFields();
}
