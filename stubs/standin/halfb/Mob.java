/*
 * Part of the half B stand-in servers (see HalfBServers): one entity on the map, a hero (player is
 * set) or a monster, NPC or building made from a definition. Positions are in tiles, as the
 * client's EntityView takes them; speed is the milliseconds a step takes.
 */
package standin.halfb;

import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

class Mob {
    final int uid;
    int defId;
    final V2d pos;
    final V2d spawn;
    final Player player;
    /** The minimap type the client gets: 1 player, 2 NPC, 3 monster, -1 none (-2 own hero). */
    int type = 1;
    int hp = 10;
    int maxHp = 10;
    int speed = 300;
    /** A clan building's level, raised by upgrades. */
    int level = 1;
    String label;
    /** Set by the editor's entity dialog (PacketEditEntity): a script text and a size in tiles. */
    String param = "";
    V2d size = new V2d(1, 1);
    /** Where a tap sent it, or null. */
    V2d target;
    /** Where the joystick points it, or null. */
    Direction direction;
    long nextStep;
    /** The hero a monster fights (one that hit it or came in sight), or null; when it bites next. */
    Mob foe;
    long nextBite;

    Mob(int uid, int defId, V2d pos, Player player) {
        this.uid = uid;
        this.defId = defId;
        this.pos = pos;
        this.spawn = new V2d(pos);
        this.player = player;
    }

    /** Life in the client's eight levels, 0 dead to 7 full. */
    int life() {
        return hp <= 0 ? 0 : Math.max(1, hp * 7 / maxHp);
    }

    MMONetwork.PacketCreateEntityV3 create(boolean own) {
        return new MMONetwork.PacketCreateEntityV3(defId, own ? -2 : type, new V2d(pos), life(), speed, label, uid);
    }

    /** The next tile on the way (joystick direction first, else the tapped target), or null. */
    V2d nextStep() {
        Direction way = direction != null ? direction : target != null ? Direction.getDirection(pos, target) : Direction.O;
        int dx = way == Direction.NE || way == Direction.E || way == Direction.SE ? 1 : way == Direction.NW || way == Direction.W || way == Direction.SW ? -1 : 0;
        int dy = way == Direction.N || way == Direction.NE || way == Direction.NW ? 1 : way == Direction.S || way == Direction.SE || way == Direction.SW ? -1 : 0;
        return dx == 0 && dy == 0 ? null : new V2d(pos.getX() + dx, pos.getY() + dy);
    }
}
