/*
 * Part of the half A stand-in servers (see Servers): one thing on the map the game server keeps, a
 * hero, monster, NPC, chest or clan building, with the state its jobs need. It is the mover the
 * project's GameMap path finding walks.
 */
package standin.halfa;

import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.TerrainTypeDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.FoundPathEvent;
import com.solsadex.game.map2d.Mover;
import com.solsadex.game.model.EventReceiver;

import java.util.ArrayList;

class Mob implements Mover, EventReceiver {
	final World world;
	final int uid;
	final World.Template template;
	/** The template the client draws; a morph changes it. */
	int look;
	V2d pos;
	final V2d home;
	int hp;
	int maxHp;
	int level;
	boolean dead;
	boolean moving;
	long nextStep;
	long nextAttack;
	long removeAt;
	long hurtAt;
	Mob target;

	/** Set for heroes. */
	Session session;
	/** Set for clan buildings. */
	ClanJobs.Clan clan;
	final ArrayList<Integer> storage = new ArrayList<Integer>();

	Mob(World world, int uid, World.Template template, V2d pos) {
		this.world = world;
		this.uid = uid;
		this.template = template;
		this.look = template.id;
		this.pos = new V2d(pos);
		this.home = new V2d(pos);
		this.maxHp = template.life;
		this.hp = maxHp;
	}

	/**
	 * The life the client shows, on its life bar's scale of 0 to 7.
	 */
	int shownLife() {
		return hp <= 0 ? 0 : (7 * hp + maxHp - 1) / maxHp;
	}

	boolean isHero() {
		return template.kind == World.HERO;
	}

	@Override
	public V2d getPosition() {
		return pos;
	}

	@Override
	public V2d getSize() {
		return V2d.V1;
	}

	@Override
	public byte getValidTerrain() {
		return TerrainTypeDefinitions.GROUND.getId();
	}

	@Override
	public boolean onEvent(Event event) {
		if (event instanceof FoundPathEvent) {
			world.pathFound(this, ((FoundPathEvent) event).getPath());
		}
		return true;
	}
}
