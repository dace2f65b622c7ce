/*
 * Loads, caches and prices the stock of in-game shops. getShop reads a three-line asset at
 * shops/<id>: the base sell ratio with overrides, the base buy ratio with overrides, then stock
 * tokens. It turns these into parallel item and price lists and caches the result in a static map,
 * so later calls share one object. Sell-side calls read those lists, while getBuyItems and
 * getBuyItemPrice price a player's backpack against the buy ratios. Market shops change their
 * stock through bought and sold, and sold writes the stock back to assets/shops/<id>.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Entity;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ShopContent {
    /**
     * Cache keyed by shop id; getShop fills each entry once, so in-memory stock changes made by
     * bought and sold persist for later lookups.
     */
    private static HashMap<String, ShopContent> shops = new HashMap<String, ShopContent>();
    private float priceSellRatio;
    private float priceBuyRatio;
    /**
     * Stock item ids, parallel to prices by index; a market may hold the same id several times,
     * one entry per copy.
     */
    private ArrayList<Integer> items;
    /**
     * Set at load when more than half of the stocked items carry a MANA param; such shops then buy
     * only MANA items.
     */
    private boolean magic;
    private HashSet<ItemType> itemTypes;
    private boolean market;
    private String shopId;
    private ArrayList<Integer> prices;
    /**
     * Keys are either positive item ids or negated ItemType ordinals, as parsed from the buy line.
     */
    private HashMap<Integer, Float> buyCategoryRatio;
    /**
     * Raw first and second file lines, kept so saveContent can write the overrides back unchanged.
     */
    private String sellRatioLine;
    private String buyRatioLine;

    public ShopContent(float priceSellRatio, float priceBuyRatio, ArrayList<Integer> items, boolean magic, HashSet<ItemType> itemTypes, boolean market, String shopId, ArrayList<Integer> prices, HashMap<Integer,Float> buyCategoryRatio) {
        this.priceSellRatio = priceSellRatio;
        this.priceBuyRatio = priceBuyRatio;
        this.items = items;
        this.magic = magic;
        this.itemTypes = itemTypes;
        this.market = market;
        this.shopId = shopId;
        this.prices = prices;
        this.buyCategoryRatio  = buyCategoryRatio;
    }

    public float getSellRatio() {
        return priceSellRatio;
    }

    public float getBuyRatio() {
        return priceBuyRatio;
    }

    public boolean isMarket() {
        return market;
    }

    /**
     * Builds one offer per backpack entry the shop accepts, so duplicate backpack ids give
     * duplicate offers; items and prices in the result share indexes.
     */
    public ItemsAndPrices getBuyItems(ArrayList<Integer> backpackItemIds, ItemManager itemManager, ArrayList<Integer> availablePerks) {
        ItemsAndPrices itemsAndPrices = new ItemsAndPrices();
        itemsAndPrices.items = new ArrayList<Integer>();
        itemsAndPrices.prices = new ArrayList<Integer>();
        for (int i = 0; i < backpackItemIds.size(); i++) {
            Item item = itemManager.createItemById(backpackItemIds.get(i));
            // In this mode the ratio comes from an item id override, else a type override, else
            // the base buy ratio; a ratio of zero means no offer.
            if (LogicGS.isAlphaOrOmega()) {
                float ratio = 0f;
                if (buyCategoryRatio.containsKey(item.getId())) {
                    ratio = buyCategoryRatio.get(item.getId());
                } else if (buyCategoryRatio.containsKey(-item.getType().ordinal())) {
                    ratio = buyCategoryRatio.get(-item.getType().ordinal());
                } else if (priceBuyRatio > 0f) {
                    ratio = priceBuyRatio;
                }
                if (ratio > 0f) {
                    // Perk 62 adds 0.1 to the ratio, e.g. ratio 0.5 on PRICE 200 gives 0.6 * 200 =
                    // 120.
                    if (availablePerks.contains(62)) {
                        ratio += 0.1;
                    }
                    if (item.hasParam(ItemParam.PRICE)) {
                        int price = roundPrice(ratio * item.getParam(ItemParam.PRICE));
                        itemsAndPrices.items.add(item.getId());
                        itemsAndPrices.prices.add(price);
                    }
                }
            } else {
                if (market) {
                    if (item.hasParam(ItemParam.PRICE)) {
                        // A market stops buying an id once it holds 3 copies of it in stock.
                        if (Collections.frequency(items, item.getId()) < 3) {
                            itemsAndPrices.items.add(item.getId());
                            int price = roundPrice(priceBuyRatio * item.getParam(ItemParam.PRICE));
                            itemsAndPrices.prices.add(price);
                        }
                    }
                } else if (itemTypes.contains(item.getType())) {
                    if (item.hasParam(ItemParam.PRICE)) {
                        // A magic shop only buys items with a MANA param; other shops buy any item
                        // of a type they stock.
                        if (!magic || item.hasParam(ItemParam.MANA)) {
                            itemsAndPrices.items.add(item.getId());
                            int price = roundPrice(priceBuyRatio * item.getParam(ItemParam.PRICE));
                            itemsAndPrices.prices.add(price);
                        }
                    }
                }
            }
        }
        return itemsAndPrices;
    }

    public ArrayList<Integer> getSellItems() {
        ArrayList<Integer> items;
        // Non-markets return the live stock list; markets drop duplicates through a HashSet, so
        // the returned order is not the stock order.
        if (!market) {
            items = this.items;
        } else {
            HashSet<Integer> uniqueItems = new HashSet<Integer>(this.items);
            items = new ArrayList<Integer>(uniqueItems);
        }
        return items;
    }

    /**
     * Only markets track stock. The first occurrence of the id leaves the stock, and its price
     * leaves prices at the same index, so the two lists stay parallel.
     */
    public void bought(Integer itemId) {
        if (market) {
            int idx = items.indexOf(itemId);
            if (idx >= 0) {
                items.remove(idx);
                if (idx < prices.size()) {
                    prices.remove(idx);
                }
            }
        }
    }

    /**
     * Markets grow stock on each sale, with its price at the same index, and write the whole stock
     * back to the shop file. A copy takes the price of the stock's first; a new item the sell ratio.
     */
    public void sold(Integer itemId, ItemManager itemManager) {
        if (market) {//TODO add check if shop can buy it
            int idx = items.indexOf(itemId);
            prices.add(idx >= 0 ? prices.get(idx) : roundPrice(priceSellRatio * itemManager.createItemById(itemId).getParam(ItemParam.PRICE)));
            items.add(itemId);
            saveContent();
        }
    }

    /**
     * Writes three lines: the sell and buy ratio lines as they were read (with any per-item or
     * per-type ratios), then "market" followed by space-separated item ids.
     */
    private void saveContent() {
        PrintWriter out = null;
        try {
            // Overwrites the whole file each time. Prices are not written, so a reload recomputes
            // them from the ratio lines.
            out = new PrintWriter(new BufferedWriter(new FileWriter("assets/shops/" + shopId)));
            out.println(sellRatioLine != null ? sellRatioLine : String.valueOf(priceSellRatio));
            out.println(buyRatioLine != null ? buyRatioLine : String.valueOf(priceBuyRatio));
            out.print("market");
            // Duplicates are written as repeated ids, so a reload restores the copy counts.
            for (int i = 0; i < items.size(); i++) {
                out.print(" " + items.get(i));
            }
        } catch (IOException e) {
            L.error(ShopContent.class, "exception saving shop " + shopId, e);
            IOUtil.closeQuietly(out);
            return;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * Truncates toward zero, then rounds down to whole millions above 999999 and to whole
     * thousands above 9999. For example, 1234567.8 becomes 1000000, 15750.0 becomes 15000, and
     * 9999.9 becomes 9999.
     */
    public static int roundPrice(float price) {
        int p = (int)price;
        if (p > 999999) {
            p = (p / 1000000) * 1000000;
        } else if (p > 9999) {
            p = (p / 1000) * 1000;
        }
        return p;
    }

    public static ShopContent get(Entity shop, ItemManager itemManager, GameContext ctx, ArrayList<Integer> availablePerks) {
        // The id is the level name, then the entity's x and y, joined by dots; an entity at (12,7)
        // gives "<level>.12.7".
        String shopId = ctx.getGameController().getCurrentLevelName() + "." + shop.getPosition().getX() + "." + shop.getPosition().getY();
        return getShop(shopId,itemManager,ctx,availablePerks);
    }

    public static ShopContent getShop(String shopId, ItemManager itemManager, GameContext ctx, ArrayList<Integer> availablePerks) {
        // The file is parsed only on the first request for an id; later requests return the cached
        // object.
        if (!shops.containsKey(shopId)) {
            HashSet<ItemType> itemTypes = new HashSet<ItemType>();

            ArrayList<Integer> items = new ArrayList<Integer>();
            ArrayList<Integer> prices = new ArrayList<Integer>();
            HashMap<Integer, Float> sellCategoryRatio = new HashMap<Integer, Float>();
            HashMap<Integer, Float> buyCategoryRatio = new HashMap<Integer, Float>();
            float priceSellRatio;
            float priceBuyRatio;
            boolean magic = false;
            boolean market = false;
            BufferedReader br = null;
            try {
                int manaItems = 0;
                br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("shops/" + shopId)));                    
                String sellContent = br.readLine();
                String buyContent = br.readLine();
                // After the base ratio come key/ratio pairs. A key starting with a digit is an
                // item id; otherwise it is an ItemType name, stored as its negated ordinal. For
                // example, "0.8 SWORD 1.0 105 0.5" sets base 0.8, SWORD items 1.0 and item 105
                // 0.5.
                String[] sellStrRatio = sellContent.split(" ");
                priceSellRatio = Float.valueOf(sellStrRatio[0]);
                for (int i = 1; i < sellStrRatio.length; i += 2) {
                    int categoryId;
                    if (Character.isDigit(sellStrRatio[i].charAt(0))) {
                        categoryId = Integer.valueOf(sellStrRatio[i]);
                    } else {
                        categoryId = - ItemType.valueOf(sellStrRatio[i]).ordinal();
                    }
                    float ratio = Float.valueOf(sellStrRatio[i + 1]);
                    sellCategoryRatio.put(categoryId, ratio);
                }
                String[] buyStrRatio = buyContent.split(" ");
                priceBuyRatio = Float.valueOf(buyStrRatio[0]);
                for (int i = 1; i < buyStrRatio.length; i += 2) {
                    int categoryId;
                    if (Character.isDigit(buyStrRatio[i].charAt(0))) {
                        categoryId = Integer.valueOf(buyStrRatio[i]);
                    } else {
                        categoryId = - ItemType.valueOf(buyStrRatio[i]).ordinal();
                    }
                    float ratio = Float.valueOf(buyStrRatio[i + 1]);
                    buyCategoryRatio.put(categoryId, ratio);
                }
                // Stock tokens are space-separated; empty tokens from repeated spaces are skipped
                // below.
                String[] itemsStr = br.readLine().split(" ");
                ArrayList<Integer> itemsDef;
                for (String itemStr : itemsStr) {
                    if (itemStr.length() > 0) {
                        // "market" may appear anywhere on the line; it only sets the flag and adds
                        // no item.
                        if (itemStr.equals("market")) {
                            market = true;
                            continue;
                        }
                        //try to parse it as an item from specific category
                        itemsDef = new ArrayList<Integer>();
                        if (Character.isDigit(itemStr.charAt(0))) {
                            itemsDef.add(Integer.valueOf(itemStr));
                        } else {
                            String s[] = itemStr.split(":");
                            // A bare type name stocks every item of that type from the item
                            // manager.
                            if (s.length == 1) {
                                ArrayList<Item> allItemsFromType = itemManager.getItems(ItemType.valueOf(itemStr));
                                for (int j = 0; j < allItemsFromType.size(); j++) {
                                    itemsDef.add(allItemsFromType.get(j).getId());
                                }
                            } else {
                                String type = s[0];
                                int count = Integer.valueOf(s[1]);
                                ArrayList<Item> allItemsFromType = itemManager.getItems(ItemType.valueOf(type));
                                // "TYPE:n" shuffles that type's items and takes the first n (fewer
                                // if the type has fewer), so this stock varies between loads.
                                Collections.shuffle(allItemsFromType);
                                for (int j = 0; j < count && j < allItemsFromType.size(); j++) {
                                    itemsDef.add(allItemsFromType.get(j).getId());
                                }
                            }
                        }
                        for (int i = 0; i < itemsDef.size(); i++) {
                            int itemId = itemsDef.get(i);
                            Item item = itemManager.createItemById(itemId);
                            // Items with a NON_FISHABLE param are never stocked.
                            if (!item.hasParam(ItemParam.NON_FISHABLE)) {
                                // The sell ratio is chosen by item id override first, then by type
                                // override, then the base ratio.
                                float ratio = priceSellRatio;
                                if (sellCategoryRatio.containsKey(item.getId())) {
                                    ratio = sellCategoryRatio.get(item.getId());
                                } else if (sellCategoryRatio.containsKey(-item.getType().ordinal())) {
                                    ratio = sellCategoryRatio.get(-item.getType().ordinal());
                                }
                                if (!item.hasParam(ItemParam.PRICE)) {
                                    L.d(ShopContent.class,"no price for item = " + item.getId());
                                }
                                // Perk 62 lowers the sell ratio by 0.1 when the stock is built.
                                if (availablePerks.contains(62)) {
                                    ratio -= 0.1;
                                }
                                int price = roundPrice(ratio * item.getParam(ItemParam.PRICE));
                                // Only items with a positive rounded price are stocked, each
                                // appended together with its price so both lists stay aligned.
                                if (price > 0 ) {
                                    items.add(itemId);
                                    prices.add(price);
                                    if (item.hasParam(ItemParam.MANA)) {
                                        manaItems++;
                                    }
                                    itemTypes.add(item.getType());
                                }
                            }
                        }
                    }
                }
                // For example, 3 mana items out of 5 gives 3 > 2.5, so the shop is magic; an empty
                // stock gives 0 > 0, so it is not.
                magic = manaItems > 0.5 * items.size();
                ShopContent shopContent = new ShopContent(priceSellRatio, priceBuyRatio, items, magic, itemTypes, market, shopId, prices, buyCategoryRatio);
                shopContent.sellRatioLine = sellContent;
                shopContent.buyRatioLine = buyContent;
                shops.put(shopId,shopContent);
            } catch (IOException e) {
                e.printStackTrace();
                L.error(Object.class, "exception shop ", e);
            } finally {
                IOUtil.closeQuietly(br);
            }
        }
        return shops.get(shopId);
    }

    public ArrayList<Integer> getPrices() {
        return prices;
    }

    /**
     * Looks up the price of the first stocked copy by the item's core id; the core id must be in
     * stock, or prices.get(-1) throws.
     */
    public int getSellItemPrice(int itemId, ArrayList<Integer> availablePerks, ItemManager itemManager) {
        Item item = itemManager.createItemById(itemId);
        int idx = items.indexOf(new Integer(item.getCoreId()));
        int price = prices.get(idx);
        if (availablePerks.contains(62)) {
            // The compound assignment truncates to int, e.g. 150 becomes 135.
            price *= 0.9;
        }
        return price;
    }

    /**
     * Recomputes all offers for the backpack and returns the first matching price; itemId must be
     * among the offers, or get(-1) throws.
     */
    public int getBuyItemPrice(int itemId, ArrayList<Integer> backpackItemIds, ItemManager itemManager, ArrayList<Integer> availablePerks) {
        ItemsAndPrices itemsAndPrices = getBuyItems(backpackItemIds,itemManager, availablePerks);
        int idx = itemsAndPrices.items.indexOf(new Integer(itemId));
        return itemsAndPrices.prices.get(idx);
    }

}
