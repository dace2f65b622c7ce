/*
 * A stand-in for half A's game servers, which this machine cannot have: the initial server
 * (register, change password, initial login) and the game server of the map "0.0". It is not the
 * game's server. It registers the protocol only through the project's own InitialNetwork.register
 * and MMONetwork.register, keeps users, heroes and the world in memory (nothing is saved) and
 * answers each packet the client's jobs send with the packets the client waits for, computed from
 * the request and that state; where the project's com.pelnonor.logic classes compute an answer
 * (ItemManager, ShopContent, Crafting, DropsManager, Scavenging, QuestManager, ChestManager,
 * SpawnsExecutor, PerksLoader) it calls them, and it walks heroes with the project's GameMap path
 * finding. One map, no map changes, no payments, no moderation, no anti-cheat. The flavour is the
 * app's (GAME_TYPE of config.properties, LogicGS.init): in Alpha and Omega the hero has their five
 * attributes and figures, and their toolbox hears when a skill starts.
 *
 * Start: Servers [initialPort [gamePort [host]]]; defaults 54555, 54556 and localhost (both bind to
 * that host only). The assets are read from src/main/assets, or from the folder named by the
 * system property "assets". The system property "afk" sets the idle seconds before an AFK check
 * (default 600).
 */
package standin.halfa;

import com.fenrivo.mmo.common.network.ServerAddress;
import com.solsadex.game.util.FilesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Servers {

	public static void main(String[] args) throws IOException {
		int initialPort = args.length > 0 ? Integer.parseInt(args[0]) : 54555;
		int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 54556;
		String host = args.length > 2 ? args[2] : "localhost";

		Accounts accounts = new Accounts();
		World world = new World(new Assets(new File(System.getProperty("assets", "src/main/assets"))), accounts,
				Long.getLong("afk", 600) * 1000);
		new GameServer(world, accounts).start(host, gamePort);
		new InitialServer(accounts, new ServerAddress(host, gamePort), World.MAP_NAME).start(host, initialPort);
		System.out.println("Half A stand-in servers: initial " + host + ":" + initialPort + ", game " + host + ":"
				+ gamePort);
	}

	/**
	 * The server side's FilesManager: the assets from a folder, settings in memory, no files
	 * written.
	 */
	static class Assets implements FilesManager {
		private final File dir;
		private final HashMap<String, String> settings = new HashMap<String, String>();

		Assets(File dir) {
			this.dir = dir;
		}

		@Override
		public InputStream openAssetsInputStream(String name) {
			try {
				return new FileInputStream(new File(dir, name));
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public InputStream openInputStream(String name) {
			return null;
		}

		@Override
		public OutputStream openOutputStream(String name) {
			return null;
		}

		@Override
		public String[] dirList(String name) {
			String[] names = new File(dir, name).list();
			return names == null ? new String[0] : names;
		}

		@Override
		public String readSetting(String key, String def) {
			return settings.containsKey(key) ? settings.get(key) : def;
		}

		@Override
		public void saveSetting(String key, String value) {
			settings.put(key, value);
		}
	}
}
