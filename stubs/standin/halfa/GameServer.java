/*
 * Part of the half A stand-in servers (see Servers): the game server's network side. It logs
 * clients in (PacketLoginPacket, one session per user) and hands each packet a logged-in client
 * sends to the World or its jobs, under the world's lock. Packets it has no job for are ignored.
 */
package standin.halfa;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.function.BiConsumer;

class GameServer extends Listener {
	private final World world;
	private final Accounts accounts;
	private final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final HashMap<Class<?>, BiConsumer<Session, Object>> handlers = new HashMap<Class<?>, BiConsumer<Session, Object>>();

	GameServer(final World world, Accounts accounts) {
		this.world = world;
		this.accounts = accounts;
		final ItemJobs items = world.itemJobs;
		final TradeJobs trade = world.tradeJobs;
		final SocialJobs social = world.socialJobs;
		final ClanJobs clans = world.clanJobs;

		// walking, fighting, menus
		on(MMONetwork.PacketMoveHero.class, (s, p) -> world.moveHero(s, p.direction));
		on(MMONetwork.PacketClickedMapPoint.class, (s, p) -> world.clickedMapPoint(s, p.mapPoint));
		on(MMONetwork.PacketAttackHero.class, (s, p) -> world.attack(s));
		on(MMONetwork.PacketAFKAnswer.class, (s, p) -> world.afkAnswer(s, p.seed));
		on(MMONetwork.PacketGetContextMenu.class, (s, p) -> world.contextMenu(s, p.uniqueId));
		on(MMONetwork.PacketFollowerCommandV2.class, (s, p) -> world.command(s, p.uniqueId, p.command));
		on(MMONetwork.PacketFollowerCommand.class, (s, p) -> items.pointCommand(s, p.position, p.command));
		on(MMONetwork.PacketGetInfoV2.class, (s, p) -> social.info(s, p.uniqueId));
		// backpack, loot, spells and skills
		on(MMONetwork.PacketOpenBackpack.class, (s, p) -> items.openBackpack(s));
		on(MMONetwork.PacketUseItem.class, (s, p) -> items.useItem(s, p.itemId));
		on(MMONetwork.PacketDropItem.class, (s, p) -> items.dropItem(s, p.itemId));
		on(MMONetwork.PacketPutOnItem.class, (s, p) -> items.putOnItem(s, p.itemId));
		on(MMONetwork.PacketTakeOffItem.class, (s, p) -> items.takeOffItem(s, p.itemId));
		on(MMONetwork.PacketPutOnSecondWeapon.class, (s, p) -> items.putOnSecondWeapon(s, p.itemId));
		on(MMONetwork.PacketTakeOffSecondWeapon.class, (s, p) -> items.takeOffSecondWeapon(s, p.itemId));
		on(MMONetwork.PacketSwapWeapon.class, (s, p) -> items.swapWeapon(s));
		on(MMONetwork.PacketAddLevelPoints.class, (s, p) -> items.addLevelPoints(s, p.type, p.points));
		on(MMONetwork.PacketAddToBackpack.class, (s, p) -> items.addToBackpack(s, p.itemId));
		on(MMONetwork.PacketClearGravepack.class, (s, p) -> items.clearGravepack(s));
		on(MMONetwork.PacketScavengeItem.class, (s, p) -> items.scavenge(s, p.itemId));
		on(MMONetwork.PacketCastSpell.class, (s, p) -> items.castSpell(s, p.spellId));
		on(MMONetwork.PacketUseSkill.class, (s, p) -> items.useSkill(s, p.skillId));
		// shop, crafting, trade
		on(MMONetwork.PacketBuyItem.class, (s, p) -> items.buy(s, p.itemId));
		on(MMONetwork.PacketSellItem.class, (s, p) -> items.sell(s, p.itemId));
		on(MMONetwork.PacketOpenCraftV2.class, (s, p) -> items.craftList(s));
		on(MMONetwork.PacketCraftItem.class, (s, p) -> items.craft(s, p.itemId));
		on(MMONetwork.PacketCraftItemV2.class, (s, p) -> items.craft(s, p.itemId));
		on(MMONetwork.PacketPlayerSellItemV2.class, (s, p) -> trade.offer(s, p.heroId, p.itemId, p.price));
		on(MMONetwork.PacketPlayerBuyItem.class, (s, p) -> trade.buy(s, p.heroId, p.itemId));
		on(MMONetwork.PacketMultiTradeOffer.class, (s, p) -> trade.multiOffer(s, p.player, p.items, p.gold));
		on(MMONetwork.PacketMultiTradeAccept.class, (s, p) -> trade.multiAccept(s, p.player, p.accept));
		// chat, friends, quests, perks
		on(MMONetwork.PacketChatMsg.class, (s, p) -> social.chat(s, p.msg));
		on(MMONetwork.PacketRequestInfo.class, (s, p) -> social.requestInfo(s, p.requestType));
		on(MMONetwork.PacketGetPlayerStats.class, (s, p) -> social.playerStats(s, p.id));
		on(MMONetwork.PacketMessageNotification.class, (s, p) -> social.readMessages(s));
		on(MMONetwork.PacketConversationFinished.class, (s, p) -> social.conversationEnded(s, true));
		on(MMONetwork.PacketConversationCancelled.class, (s, p) -> social.conversationEnded(s, false));
		on(MMONetwork.PacketPerks.class, (s, p) -> social.sendPerks(s));
		on(MMONetwork.PacketLearnPerk.class, (s, p) -> social.learnPerk(s, p.perkId));
		on(MMONetwork.PacketEnablePerk.class, (s, p) -> social.enablePerk(s, p.perkId));
		on(MMONetwork.PacketGetSkills.class, (s, p) -> social.sendWorkSkills(s));
		// clans
		on(MMONetwork.PacketClanCreate.class, (s, p) -> clans.create(s, p.shortName, p.fullName));
		on(MMONetwork.PacketClanGoldAdd.class, (s, p) -> clans.addGold(s, p.gold));
		on(MMONetwork.PacketClanGoldAddV2.class, (s, p) -> clans.addGold(s, p.gold));
		on(MMONetwork.PacketClanMemberRankChange.class, (s, p) -> clans.changeRank(s, p.member, p.rank));
		on(MMONetwork.PacketNewClanBuildingInfo.class, (s, p) -> clans.newBuildingInfo(s, p.id));
		on(MMONetwork.PacketCheckValidBuildPosition.class, (s, p) -> clans.checkPosition(s, p.buildingId, p.position));
		on(MMONetwork.PacketClanBuild.class, (s, p) -> clans.build(s, p.buildingId, p.position));
		on(MMONetwork.PacketClanBuildingUpgradeV2.class, (s, p) -> clans.upgrade(s, p.uniqueId));
		on(MMONetwork.PacketAddClanBuildingItem.class, (s, p) -> clans.storeItem(s, p.itemId));
		on(MMONetwork.PacketRemoveClanBuildingItem.class, (s, p) -> clans.unstoreItem(s, p.itemId));
	}

	private <T> void on(final Class<T> type, final BiConsumer<Session, T> handler) {
		handlers.put(type, (session, packet) -> handler.accept(session, type.cast(packet)));
	}

	void start(String host, int port) throws IOException {
		Server server = new Server(64 * 1024, 32 * 1024);
		MMONetwork.register(server);
		server.addListener(this);
		server.bind(new InetSocketAddress(host, port), null);
		server.start();
	}

	@Override
	public void received(Connection connection, Object object) {
		synchronized (world) {
			try {
				if (object instanceof MMONetwork.PacketLoginPacket) {
					login(connection, (MMONetwork.PacketLoginPacket) object);
					return;
				}
				Session session = sessions.get(connection.getID());
				BiConsumer<Session, Object> handler = handlers.get(object.getClass());
				if (session != null && handler != null && !session.hero.dead) {
					session.lastInput = System.currentTimeMillis();
					handler.accept(session, object);
				}
			} catch (RuntimeException e) {
				L.error(this, "while handling " + object.getClass().getSimpleName(), e);
			}
		}
	}

	@Override
	public void disconnected(Connection connection) {
		synchronized (world) {
			Session session = sessions.remove(connection.getID());
			if (session != null) {
				world.leave(session);
			}
		}
	}

	/**
	 * A user logged in elsewhere loses his older session.
	 */
	private void login(Connection connection, MMONetwork.PacketLoginPacket packet) {
		Accounts.Account account = accounts.get(packet.id, packet.pass);
		if (account == null) {
			connection.sendTCP(new MMONetwork.PacketAuthorizationFailed());
			return;
		}
		Session old = world.session(account.login);
		if (old != null) {
			sessions.remove(old.connection.getID());
			world.leave(old);
			old.connection.close();
		}
		Session session = new Session(connection, account, world);
		sessions.put(connection.getID(), session);
		world.enter(session);
	}
}
