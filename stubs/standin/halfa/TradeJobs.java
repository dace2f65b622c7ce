/*
 * Part of the half A stand-in servers (see Servers): trading between two players. The single-item
 * trade (TradeWindow offers one item for a price, ItemsForSold buys it) and the multi-trade (both
 * sides offer items and gold, and the goods change hands once both accept).
 */
package standin.halfa;

import com.belteza.mmo.network.MMONetwork;

import java.util.ArrayList;

class TradeJobs {
	private final World world;
	/** Items offered for a price and not bought yet. */
	private final ArrayList<Offer> offers = new ArrayList<Offer>();

	private static class Offer {
		final Session seller;
		final String buyer;
		final int item;
		final long price;

		Offer(Session seller, String buyer, int item, long price) {
			this.seller = seller;
			this.buyer = buyer;
			this.item = item;
			this.price = price;
		}
	}

	TradeJobs(World world) {
		this.world = world;
	}

	// ---- one item for a price

	void openTrade(Session session) {
		session.send(new MMONetwork.PacketOpenTrade(new ArrayList<Integer>(session.account.items),
				session.account.gold));
	}

	void offer(Session seller, String buyerName, int item, long price) {
		Session buyer = world.session(buyerName);
		if (buyer == null || buyer == seller || price < 0 || !seller.account.items.contains(item)) {
			return;
		}
		offers.add(new Offer(seller, buyer.login(), item, price));
		buyer.send(new MMONetwork.PacketPlayerSellItemV2(seller.login(), item, price));
	}

	void buy(Session buyer, String sellerName, int item) {
		Offer offer = null;
		for (Offer candidate : offers) {
			if (candidate.seller.login().equals(sellerName) && candidate.buyer.equals(buyer.login())
					&& candidate.item == item) {
				offer = candidate;
			}
		}
		if (offer == null) {
			return;
		}
		offers.remove(offer);
		Session seller = offer.seller;
		if (!world.sessions.contains(seller) || !seller.account.items.contains(item)
				|| buyer.account.gold < offer.price || buyer.freeSpace() <= 0) {
			buyer.send(new MMONetwork.PacketNotification("The trade failed."));
		} else {
			world.itemJobs.take(seller, item);
			seller.account.gold += offer.price;
			buyer.account.gold -= offer.price;
			world.itemJobs.give(buyer, item);
			seller.send(new MMONetwork.PacketPlayerSoldItem(item, (int) offer.price));
		}
		world.itemJobs.backpackSize(buyer);
	}

	// ---- multi-trade

	void startMultiTrade(Session session, Session other) {
		if (session.tradePartner != null || other.tradePartner != null) {
			session.send(new MMONetwork.PacketNotification(other.login() + " is busy."));
			return;
		}
		session.tradePartner = other;
		other.tradePartner = session;
		for (Session side : new Session[]{session, other}) {
			side.offerItems = new ArrayList<Integer>();
			side.offerGold = 0;
			side.accepted = false;
		}
		showTrade(session);
		showTrade(other);
	}

	/**
	 * Opens or redraws the trade window: the partner's offer, ours, and what is left to offer.
	 */
	private void showTrade(Session session) {
		Session partner = session.tradePartner;
		ArrayList<Integer> left = new ArrayList<Integer>(session.account.items);
		for (Integer id : session.offerItems) {
			left.remove(id);
		}
		session.send(new MMONetwork.PacketMultiTrade(partner.login(), new ArrayList<Integer>(partner.offerItems),
				partner.offerGold, new ArrayList<Integer>(session.offerItems), session.offerGold, left,
				session.account.gold - session.offerGold));
	}

	/**
	 * The items come as "id:id:id"; an offer of what the player does not have is ignored. A new
	 * offer takes back both acceptances.
	 */
	void multiOffer(Session session, String player, String items, long gold) {
		Session partner = session.tradePartner;
		if (partner == null || !partner.login().equals(player) || gold < 0 || gold > session.account.gold) {
			return;
		}
		ArrayList<Integer> offered = new ArrayList<Integer>();
		ArrayList<Integer> left = new ArrayList<Integer>(session.account.items);
		for (String id : items == null ? new String[0] : items.split(":")) {
			if (id.length() > 0) {
				if (!left.remove(Integer.valueOf(id))) {
					return;
				}
				offered.add(Integer.valueOf(id));
			}
		}
		session.offerItems = offered;
		session.offerGold = gold;
		session.accepted = false;
		partner.accepted = false;
		showTrade(session);
		showTrade(partner);
	}

	void multiAccept(Session session, String player, boolean accept) {
		Session partner = session.tradePartner;
		if (partner == null || !partner.login().equals(player)) {
			return;
		}
		if (!accept) {
			endTrade(session);
			return;
		}
		session.accepted = true;
		session.send(new MMONetwork.PacketMultiTradeAccept(session.login(), true));
		partner.send(new MMONetwork.PacketMultiTradeAccept(session.login(), true));
		if (partner.accepted) {
			exchange(session, partner);
		}
	}

	private void exchange(Session one, Session two) {
		boolean fits = one.freeSpace() + one.offerItems.size() >= two.offerItems.size()
				&& two.freeSpace() + two.offerItems.size() >= one.offerItems.size();
		if (!fits) {
			one.send(new MMONetwork.PacketNotification("The backpacks cannot hold the trade."));
			two.send(new MMONetwork.PacketNotification("The backpacks cannot hold the trade."));
			endTrade(one);
			one.send(new MMONetwork.PacketMultiTradeAccept(two.login(), false));
			return;
		}
		for (int id : one.offerItems) {
			world.itemJobs.take(one, id);
		}
		for (int id : two.offerItems) {
			world.itemJobs.take(two, id);
		}
		for (int id : one.offerItems) {
			world.itemJobs.give(two, id);
		}
		for (int id : two.offerItems) {
			world.itemJobs.give(one, id);
		}
		one.account.gold += two.offerGold - one.offerGold;
		two.account.gold += one.offerGold - two.offerGold;
		one.tradePartner = null;
		two.tradePartner = null;
		world.itemJobs.backpackSize(one);
		world.itemJobs.backpackSize(two);
	}

	/**
	 * Ends the player's trades; the partner's window is closed with a refusal.
	 */
	void endTrade(Session session) {
		for (Offer offer : new ArrayList<Offer>(offers)) {
			if (offer.seller == session || offer.buyer.equals(session.login())) {
				offers.remove(offer);
			}
		}
		Session partner = session.tradePartner;
		if (partner == null) {
			return;
		}
		session.tradePartner = null;
		partner.tradePartner = null;
		if (world.sessions.contains(partner)) {
			partner.send(new MMONetwork.PacketMultiTradeAccept(session.login(), false));
		}
	}
}
