/*
 * Checks ClanRank's lookup, order and rights. Stored id 1 gives MEMBER, 2 gives LORD and 4 gives
 * no rank. DUKE outranks LORD and MARSHAL outranks MEMBER, and each rank's rights are checked one
 * by one.
 */
package com.belteza.mmo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClanRankTest {

	@Test
	public void ranksAreFoundByStoredIdComparedByPriorityAndGiveTheirRights() {
		assertEquals(ClanRank.MEMBER, ClanRank.getClanRankById(1));
		assertEquals(ClanRank.LORD, ClanRank.getClanRankById(2));
		assertNull(ClanRank.getClanRankById(4));
		assertTrue(ClanRank.DUKE.isHigher(ClanRank.LORD));
		assertTrue(ClanRank.MARSHAL.isHigher(ClanRank.MEMBER));
		assertFalse(ClanRank.MEMBER.isHigher(ClanRank.MARSHAL));
		// rights follow the rank
		assertTrue(ClanRank.LORD.canBuild());
		// Rights do not follow the order: MARSHAL outranks MEMBER yet may not build, while LORD
		// may.
		assertFalse(ClanRank.MARSHAL.canBuild());
		assertTrue(ClanRank.MARSHAL.canUpgrade());
		assertTrue(ClanRank.MARSHAL.canRecruit());
		assertFalse(ClanRank.MEMBER.canRecruit());
		assertFalse(ClanRank.MEMBER.canUpgrade());
	}
}
