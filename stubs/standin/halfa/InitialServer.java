/*
 * Part of the half A stand-in servers (see Servers): the initial server. It registers users,
 * changes passwords and, at login, checks that the user exists and the protocol version, notes the
 * language the client shows and hands out the game server's address and the start map (the game
 * server checks the password). Nothing else.
 */
package standin.halfa;

import com.belteza.mmo.network.InitialNetwork;
import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.logic.LogicGS;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;

class InitialServer extends Listener {
	/** The version Scenario sends; older clients are told to upgrade. */
	static final int PROTOCOL_VERSION = 101;

	private final Accounts accounts;
	private final ServerAddress gameServer;
	private final String mapName;
	private final HashMap<Integer, Integer> versions = new HashMap<Integer, Integer>();

	InitialServer(Accounts accounts, ServerAddress gameServer, String mapName) {
		this.accounts = accounts;
		this.gameServer = gameServer;
		this.mapName = mapName;
	}

	void start(String host, int port) throws IOException {
		Server server = new Server(32 * 1024, 8192);
		InitialNetwork.register(server);
		server.addListener(this);
		server.bind(new InetSocketAddress(host, port), null);
		server.start();
	}

	@Override
	public void disconnected(Connection connection) {
		synchronized (versions) {
			versions.remove(connection.getID());
		}
	}

	@Override
	public void received(Connection connection, Object object) {
		if (object instanceof MMONetwork.PacketProtocolVersion) {
			synchronized (versions) {
				versions.put(connection.getID(), ((MMONetwork.PacketProtocolVersion) object).version);
			}
		} else if (object instanceof InitialNetwork.PacketRegisterUserV2) {
			InitialNetwork.PacketRegisterUserV2 packet = (InitialNetwork.PacketRegisterUserV2) object;
			boolean registered = accounts.register(packet.id, packet.pass, packet.characterType);
			connection.sendTCP(new InitialNetwork.PacketRegisterUserResponse(
					registered ? InitialNetwork.RegisterStatus.OK : InitialNetwork.RegisterStatus.ID_OCCUPIED));
		} else if (object instanceof InitialNetwork.PacketChangePassword) {
			InitialNetwork.PacketChangePassword packet = (InitialNetwork.PacketChangePassword) object;
			boolean changed = accounts.changePassword(packet.userName, packet.oldPassword, packet.newPassword);
			connection.sendTCP(new InitialNetwork.PacketRegisterUserResponse(
					changed ? InitialNetwork.RegisterStatus.OK : InitialNetwork.RegisterStatus.ID_OCCUPIED));
		} else if (object instanceof InitialNetwork.PacketInitialLoginV2) {
			InitialNetwork.PacketInitialLoginV2 packet = (InitialNetwork.PacketInitialLoginV2) object;
			Integer version;
			synchronized (versions) {
				version = versions.get(connection.getID());
			}
			if (version == null || version < PROTOCOL_VERSION) {
				connection.sendTCP(new InitialNetwork.PacketClientTooOld());
			} else if (accounts.get(packet.id) == null) {
				connection.sendTCP(new InitialNetwork.PacketLoginError());
			} else {
				// the parameters begin with "lang_" and the language the client shows
				String lang = packet.boughtItems == null ? "" : packet.boughtItems.split(" ")[0];
				accounts.get(packet.id).language = LogicGS.getLocale(lang.startsWith("lang_") ? lang.substring(5) : "");
				connection.sendTCP(new InitialNetwork.PacketInitialLogged(gameServer, mapName));
			}
		}
	}
}
