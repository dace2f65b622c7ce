/*
 * Exposes the public fields of the R.string resource class, through reflection, as the engine's
 * FieldsInterface.
 */
package com.belteza;

import com.fenrivo.ftmmorpg.R;
import com.solsadex.android.engine.FieldsInterface;

import java.lang.reflect.Field;

public class FieldsImpl implements FieldsInterface{

	@Override
	public Field[] getFields() {
		return R.string.class.getFields();
	}

}
