package com.solsadex.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnonor.logic.SpecificFactors;

import org.junit.Test;

public class FactorTypeTest {

	@Test
	public void factorsAreFoundByIdAndName() {
		SpecificFactors.init();
		assertEquals(FactorType.DAMAGE, FactorType.getFactor(3));
		assertEquals(FactorType.LIFE, FactorType.getFactor("life"));
		assertEquals(SpecificFactors.STRENGTH, FactorType.getFactor(103));
		assertEquals(SpecificFactors.WORKLOAD, FactorType.getFactor("work_load"));
		assertNull(FactorType.getFactor(68));
	}
}
