/*
 * Part of the half A stand-in servers (see Servers): the registered users and their heroes, kept in
 * memory only, so they last until the servers stop.
 */
package standin.halfa;

import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.SkillLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

class Accounts {
	private final HashMap<String, Account> accounts = new HashMap<String, Account>();

	/**
	 * False when the login is taken.
	 */
	synchronized boolean register(String login, String pass, int heroId) {
		if (login == null || accounts.containsKey(login)) {
			return false;
		}
		accounts.put(login, new Account(login, pass, heroId));
		return true;
	}

	/**
	 * False for an unknown user or a wrong old password.
	 */
	synchronized boolean changePassword(String login, String oldPass, String newPass) {
		Account account = get(login, oldPass);
		if (account == null) {
			return false;
		}
		account.pass = newPass;
		return true;
	}

	/**
	 * The account when the password fits, else null.
	 */
	synchronized Account get(String login, String pass) {
		Account account = accounts.get(login);
		return account != null && account.pass.equals(pass) ? account : null;
	}

	synchronized Account get(String login) {
		return accounts.get(login);
	}

	/**
	 * One user and the hero he plays: what the game server keeps between two logins.
	 */
	static class Account {
		final String login;
		String pass;
		final int heroId;
		/** The language of the last login (its "lang_xx" parameter): the quests talk in it. */
		volatile Locale language = LogicGS.DEFAULT_LANG;

		int level;
		int xp;
		int levelPoints;
		int perkPoints;
		long gold = 50;
		/** -1 until the first login fills life and mana. */
		int hp = -1;
		int mana;
		int damagePoints, armorPoints, dexterityPoints, manaPoints;
		/** Alpha and Omega: the level points spent on strength, agility, endurance, perception, intelligence. */
		final int[] attributePoints = new int[5];
		/**
		 * Alpha and Omega's life parameters, out of 1000 as the bars under the life bar show them:
		 * how thirsty, hungry, sick and irradiated the hero is, 0 being none (half B's MMORTS HUD
		 * reads hunger so, and half B's stand-in keeps them so). A new hero is half thirsty and half
		 * hungry.
		 */
		final ArrayList<Integer> lifeParameters = new ArrayList<Integer>(Arrays.asList(500, 500, 0, 0));

		final ArrayList<Integer> items = new ArrayList<Integer>();
		final ArrayList<Integer> worn = new ArrayList<Integer>();
		int secondWeapon = -1;
		/** The template a morph gave the hero, -1 for its own. */
		int skin = -1;

		final ArrayList<String> friends = new ArrayList<String>();
		final ArrayList<String> messages = new ArrayList<String>();
		final ArrayList<Integer> finishedQuests = new ArrayList<Integer>();
		/** Active quests and the kills counted for each since it was taken. */
		final HashMap<Integer, Integer> activeQuests = new HashMap<Integer, Integer>();
		final HashMap<Integer, SkillLevel> workSkills = new HashMap<Integer, SkillLevel>();
		final ArrayList<Integer> perks = new ArrayList<Integer>();
		final ArrayList<Integer> enabledPerks = new ArrayList<Integer>();
		final HashSet<String> openedChests = new HashSet<String>();
		ClanJobs.Clan clan;

		Account(String login, String pass, int heroId) {
			this.login = login;
			this.pass = pass;
			this.heroId = heroId;
		}
	}
}
