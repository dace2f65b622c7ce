/*
 * Platform-side callbacks that the shared client code calls for work the engine layer handles:
 * text input and dialogs, links and reviews, particles, lights and shadows, zoom, and text
 * measurement. It also opens shop and purchase windows and reports device facts such as FPS,
 * platform name and emulator status. GameContext reads the file, notification, effects and
 * analytics managers from it once at construction, and UI code reaches the other callbacks through
 * ctx.getGameListener().
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.common.tiles.TiledBackground;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface GameListener {

    void showNavigationBar();
    void openSettingsWindow();
    void openLink(String link);
    void askForReview();
    void hideTextInput();

    void loadEntityPack(final EntityView entityView, final Pack spritePack);
    V2d getTextInputSize();
    /**
     * Read once by the GameContext constructor, as are the notification, effects and analytics
     * getters.
     */
    FilesManager getFilesManager();
    NotificationsManager getNotificationsManager();

    void onEndGame(String action);

    void zoom(float distance);

    void editNameColors(String entityId);
    void editItemColors(ArrayList<Integer> equipment);
    void translateItem(int itemType, int itemId, String name, String description);
    Analytics getAnalytics();

    V2f measureText(String text, String fontName, int fontSize);
    String getAccessibilityPrograms();
	int getVPNStatus();
    com.fenrivo.mmo.client.effects.EffectsManager getEffectsManager();
    int getFPS();
    void editColorMatrix();
    /**
     * The listener receives the entered text; FactorIcon passes " +" as oldText and parses the
     * reply as an integer.
     */
    void showTextInput(TextInputType type, TextInputListener listener, String oldText, String hint);
    void registerTiledBackground(TiledBackground tiledBackground);
    void confirmDialog(String question, ConversationListener conversationListener);
    String getPlatform();
    void editParameter(int id, V2d size, String oldValue);
    void addChatMessage(String from, String text, int sentTime);
    void addParticleEffect(final String effectName, final int id, final EntityView entityView,
    		V2d size, V2f position, int layer, boolean follow, final Runnable onRemove);
    void removeParticleEffect(V2d coord);
    void setTextInputParameters(int min, String allowed, int maxlen);
    void showShadows(boolean remove);
    /**
     * Paired with removeLight, which also takes a GameLight; GameLight's lightObject slot gives
     * the platform a place to keep its own handle between the two calls.
     */
    void addLight(GameLight renderLight);
    void removeLight(GameLight renderLight);
    V2d getVisibleGameWorld();
    void setUserInputParameters(List<V2d> userInputParameters);
    String getUniqueId();
	void toggleChatWindow();
	void openEditMode(HashMap<String, ArrayList<Integer>> configs);
	EditMode getEditMode();
    boolean isEmulator();
	void openShopView(GameContext ctx, EntityViewListener entityViewListener, UIWindowListener UIWindowListener, ClientItemManager itemManager,
			long xCash, ArrayList<Integer> mails, ArrayList<Integer> boughtItems, ArrayList<Integer> purchaseIds, ArrayList<Integer> offers, int shopId);
	boolean showEntity(int id, String hint, String screenshot);
	void openPurchaseWindow(ArrayList<Integer> productsId);
	boolean isJoystickEnabled();
}
