/*
 * Part of the half B stand-in servers (see HalfBServers): the initial server. It registers users
 * (the races and looks come from the Hero definitions of the world), deletes accounts, changes
 * passwords and, at login, checks the protocol version and the password and hands out the game
 * server's address and the map. A forgotten password is only logged: no mail is sent.
 */
package standin.halfb;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.ServerAddress;

import java.util.ArrayList;
import java.util.HashMap;

class InitialServer extends Listener {
    static final int PROTOCOL_VERSION = 148;

    private final Accounts accounts;
    private final World world;
    private final ServerAddress gameServer;
    private final HashMap<Integer, Integer> versions = new HashMap<>();

    InitialServer(Accounts accounts, World world, ServerAddress gameServer) {
        this.accounts = accounts;
        this.world = world;
        this.gameServer = gameServer;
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
        } else if (object instanceof InitialNetwork.PacketInitialLoginV4) {
            HashMap<String, String> data = ((InitialNetwork.PacketInitialLoginV4) object).data;
            Integer version;
            synchronized (versions) {
                version = versions.get(connection.getID());
            }
            if (version == null || version != PROTOCOL_VERSION) {
                connection.sendTCP(new InitialNetwork.PacketClientTooOld());
            } else if (accounts.get(data.get("user")) == null) {
                connection.sendTCP(new InitialNetwork.PacketLoginError());
            } else if (accounts.get(data.get("user"), data.get("pass")) == null) {
                connection.sendTCP(new InitialNetwork.PacketLoginErrorV2("bad_password"));
            } else {
                connection.sendTCP(new InitialNetwork.PacketInitialLogged(gameServer, World.MAP_NAME));
            }
        } else if (object instanceof InitialNetwork.PacketRegisterUserV3) {
            InitialNetwork.PacketRegisterUserV3 packet = (InitialNetwork.PacketRegisterUserV3) object;
            boolean known;
            synchronized (world) {
                known = world.heroDef(packet.race, packet.look) != null;
            }
            answer(connection, known && accounts.register(packet.id, packet.pass, packet.race, packet.look));
        } else if (object instanceof InitialNetwork.PacketGetAvailableCharacters) {
            HashMap<String, ArrayList<String>> characters = new HashMap<>();
            synchronized (world) {
                for (World.Def def : world.defs.values()) {
                    if (def.kind.startsWith("Hero/")) {
                        characters.computeIfAbsent(def.kind.substring(5), race -> new ArrayList<>()).add(def.spec());
                    }
                }
            }
            connection.sendTCP(new InitialNetwork.PacketListAvailableCharacters(characters, new ArrayList<>(characters.keySet())));
        } else if (object instanceof InitialNetwork.PacketDeleteUser) {
            InitialNetwork.PacketDeleteUser packet = (InitialNetwork.PacketDeleteUser) object;
            answer(connection, accounts.delete(packet.userName, packet.password));
        } else if (object instanceof InitialNetwork.PacketChangePassword) {
            InitialNetwork.PacketChangePassword packet = (InitialNetwork.PacketChangePassword) object;
            answer(connection, accounts.changePassword(packet.userName, packet.oldPassword, packet.newPassword));
        } else if (object instanceof InitialNetwork.PacketForgotPassword) {
            InitialNetwork.PacketForgotPassword packet = (InitialNetwork.PacketForgotPassword) object;
            System.out.println("password recovery asked for " + packet.loginOrEmail + " (" + packet.lang + "); no mail is sent");
        }
    }

    private void answer(Connection connection, boolean ok) {
        connection.sendTCP(new InitialNetwork.PacketRegisterUserResponse(ok ? InitialNetwork.RegisterStatus.OK : InitialNetwork.RegisterStatus.ID_OCCUPIED));
    }
}
