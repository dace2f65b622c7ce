/*
 * A stand-in for half B's game servers, which this machine cannot have: the initial server
 * (InitialServer), the game server of the one map "1.0" (GameServer, with Player, Clans, Editor,
 * World, Mob and Accounts) and the purchase server. It is not the game's server. Both ends
 * register the protocol in the order of the project's own InitialNetwork.packetTypes,
 * MMONetwork.packetTypes and PurchaseNetwork.packetTypes. Everything is kept in memory and lost
 * at the end. The purchase server is a billing stand-in: it never accepts a purchase (no
 * PacketPurchaseAccepted, no PacketPurchaseDuplicated); it logs the request and hangs up, so the
 * client keeps the order unpaid.
 *
 * Start: HalfBServers [initialPort [gamePort [purchasePort [host]]]]; defaults 55555, 55556, 55557
 * and localhost (all bind to that host only; settings.json's SERVERS points there). The map and the
 * flavour (settings.json's GAME_TYPE) are read from src/main/assets (system property "assets"), the
 * items, entities and spawns from stubs/standin/halfb (system property "standin.data"). The system
 * property "afk" sets the idle seconds before an AFK check (default 600), "moderators" the
 * moderators' logins (default admin).
 */
package standin.halfb;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.KryoSerialization;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.PurchaseNetwork;
import com.fenrivo.mmo.common.network.ServerAddress;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public class HalfBServers {

    public static void main(String[] args) throws IOException {
        int initialPort = args.length > 0 ? Integer.parseInt(args[0]) : 55555;
        int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 55556;
        int purchasePort = args.length > 2 ? Integer.parseInt(args[2]) : 55557;
        String host = args.length > 3 ? args[3] : "localhost";

        World world = new World(new File(System.getProperty("assets", "src/main/assets")),
                new File(System.getProperty("standin.data", "stubs/standin/halfb")));
        Accounts accounts = new Accounts();
        GameServer game = new GameServer(world, accounts, Long.getLong("afk", 600) * 1000);
        start(game, MMONetwork.packetTypes, host, gamePort);
        start(new InitialServer(accounts, world, new ServerAddress(host, gamePort)), InitialNetwork.packetTypes, host, initialPort);
        start(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof PurchaseNetwork.PacketPurchaseV2) {
                    System.out.println("purchase by " + ((PurchaseNetwork.PacketPurchaseV2) object).login + " not accepted: no billing here");
                    connection.close();
                }
            }
        }, PurchaseNetwork.packetTypes, host, purchasePort);
        Thread ticks = new Thread(() -> {
            while (true) {
                game.tick();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "ticks");
        ticks.start();
        System.out.println("Half B stand-in servers: initial " + host + ":" + initialPort + ", game " + host + ":" + gamePort
                + ", purchase " + host + ":" + purchasePort);
    }

    /** A TCP server registering the classes in the given order, as ClientGS.getSerialization does. */
    private static void start(Listener listener, Class[] packetTypes, String host, int port) throws IOException {
        KryoSerialization serialization = new KryoSerialization();
        for (Class packetType : packetTypes) {
            serialization.getKryo().register(packetType);
        }
        Server server = new Server(1024 * 1024, 65536, serialization);
        server.addListener(listener);
        server.bind(new InetSocketAddress(host, port), null);
        server.start();
    }
}
