/*
 * Part of the half A stand-in servers (see Servers): one logged-in client of the game server, its
 * hero and what it is doing now (walking, working, trading, talking), plus the hero's figures
 * worked out from the account, the class table CharacterInitialParameters and the worn items.
 */
package standin.halfa;

import com.esotericsoftware.kryonet.Connection;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.logic.CharacterInitialParameters;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.ShopContent;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.view.texture.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Session {
	/** STR, AGI, INT, POINTS, LEVEL, HP, WEAPON TYPE, MANA, as CharacterInitialParameters keeps them. */
	private static final List<Integer> DEFAULT_PARAMETERS = Arrays.asList(2, 2, 2, 0, 8, 100, 0, 80);

	final Connection connection;
	final Accounts.Account account;
	final World world;
	Mob hero;

	/** The items dropped to this player that he has not picked up yet. */
	final ArrayList<Integer> gravepack = new ArrayList<Integer>();

	Direction heldDirection;
	ArrayList<V2d> path = new ArrayList<V2d>();
	/** Runs when the hero stops at the end of a path. */
	Runnable onArrival;

	int workType = -1;
	/** Towards the place worked at. */
	Direction workDirection;
	long nextWork;

	int activeSkill = -1;
	long skillsReadyAt;
	/** The active perk in use until berserkUntil, then cooling down. */
	int activePerk = -1;
	long berserkUntil;
	/** The toggle perks switched on from the toolbox. */
	final ArrayList<Integer> switchedOn = new ArrayList<Integer>();
	long nextRegen;

	ShopContent shop;
	/** The storehouse whose storage is open. */
	Mob openStorage;
	int talkingTo = -1;

	Session tradePartner;
	ArrayList<Integer> offerItems = new ArrayList<Integer>();
	long offerGold;
	boolean accepted;

	long lastInput;
	int afkSeed = -1;
	long afkSentAt;

	Session(Connection connection, Accounts.Account account, World world) {
		this.connection = connection;
		this.account = account;
		this.world = world;
	}

	void send(Object packet) {
		connection.sendTCP(packet);
	}

	String login() {
		return account.login;
	}

	private List<Integer> parameters() {
		List<Integer> parameters = CharacterInitialParameters.getParameters(account.heroId);
		return parameters != null ? parameters : DEFAULT_PARAMETERS;
	}

	WeaponType weaponType() {
		int type = parameters().get(6);
		return type >= 0 ? WeaponType.values()[type] : WeaponType.NO_WEAPON;
	}

	int initialLevelPoints() {
		return parameters().get(3);
	}

	private int worn(ItemParam param) {
		int sum = 0;
		for (int id : account.worn) {
			Item item = world.items.createItemById(id);
			if (item.hasParam(param)) {
				sum += item.getParam(param);
			}
		}
		return sum;
	}

	int maxHp() {
		return parameters().get(5) + 10 * account.level;
	}

	int maxMana() {
		return parameters().get(7) + account.manaPoints + worn(ItemParam.MANA);
	}

	int damage() {
		return parameters().get(0) * 2 + account.damagePoints + worn(ItemParam.DAMAGE);
	}

	int armor() {
		return account.armorPoints + worn(ItemParam.ARMOR);
	}

	int dexterity() {
		return parameters().get(1) + account.dexterityPoints + worn(ItemParam.DEXTERITY);
	}

	/**
	 * Damage, armor, dexterity and max mana, the order FTBackpack reads them in; in Alpha and Omega
	 * strength, agility, endurance, perception and intelligence (the class table's STR, AGI and INT,
	 * 1 for the two it lacks), each with the level points spent on it.
	 */
	ArrayList<Integer> attributes() {
		if (LogicGS.isAlphaOrOmega()) {
			List<Integer> base = parameters();
			int[] points = account.attributePoints;
			return new ArrayList<Integer>(Arrays.asList(base.get(0) + points[0], base.get(1) + points[1], 1 + points[2],
					1 + points[3], base.get(2) + points[4]));
		}
		return new ArrayList<Integer>(Arrays.asList(damage(), armor(), dexterity(), maxMana()));
	}

	/**
	 * Alpha and Omega's figures in CharacterContent's order: max life, armor, then the aiming, dodge,
	 * speed, healing and critical chance, damage and resistance of the worn items.
	 */
	ArrayList<Integer> playerParameters() {
		ArrayList<Integer> figures = new ArrayList<Integer>(Arrays.asList(maxHp(), armor()));
		for (ItemParam param : new ItemParam[] {ItemParam.AIMING, ItemParam.DODGE, ItemParam.MOVE_SPEED,
				ItemParam.REGEN_SPEED, ItemParam.CRITIC_CHANCE, ItemParam.CRITIC_DAMAGE, ItemParam.CRITIC_RESIST}) {
			figures.add(worn(param));
		}
		return figures;
	}

	/**
	 * The worn weapon, or null.
	 */
	Item weapon() {
		for (int id : account.worn) {
			Item item = world.items.createItemById(id);
			if (item.getType() == ItemType.WEAPON) {
				return item;
			}
		}
		return null;
	}

	/**
	 * In cells: the weapon's RANGE, 4 for a wand without one, else next to the foe.
	 */
	double attackRange() {
		Item weapon = weapon();
		if (weapon != null && weapon.hasParam(ItemParam.RANGE)) {
			return weapon.getParam(ItemParam.RANGE) + 0.5;
		}
		return weaponType() == WeaponType.WAND ? 4.5 : 1.5;
	}

	int xpToNextLevel() {
		return 50 * (account.level + 1);
	}

	int freeSpace() {
		return LogicGS.BACKPACK_CAPACITY - account.items.size();
	}

	int lifePercent() {
		return Math.max(0, hero.hp) * 100 / hero.maxHp;
	}
}
