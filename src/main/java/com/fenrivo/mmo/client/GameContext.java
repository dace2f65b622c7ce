/*
 * Bundles the client services that UI objects reach through one shared context. The constructor
 * copies the file, notification, effects and analytics managers from the listener once. The task
 * executor, layer manager and entity view maker start as null and must be supplied through their
 * setters before code such as Gravepack uses them. release drops the references, so later getter
 * calls return null.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.util.FilesManager;

public class GameContext {
    private GameListener gameListener;
    private FilesManager filesManager;
    private NotificationsManager notificationsManager;
    private com.fenrivo.mmo.client.effects.EffectsManager effectsManager;
    private LayerManager layerManager;
    private TaskExecutor taskExecutor;
    private EntityViewMaker entityViewMaker;
    private Analytics analytics;

    public GameContext(GameListener gameListener) {
        this.gameListener = gameListener;

        this.filesManager = gameListener.getFilesManager();
        // Can be replaced later through setNotificationsManager; the other copied services have no
        // setter.
        notificationsManager = gameListener.getNotificationsManager();

        this.effectsManager = gameListener.getEffectsManager();

        this.analytics = gameListener.getAnalytics();
    }

    /**
     * Call only when the context is no longer needed, because objects still holding it then get
     * null from the cleared getters.
     */
    public void release() {
        gameListener = null;
        taskExecutor = null;
        filesManager = null;
        notificationsManager = null;
        effectsManager = null;
        analytics = null;
        layerManager = null;
    }
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public void setTaskExecutor(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * The listener is the route to platform actions, for example FactorIcon's text input.
     */
    public GameListener getGameListener() {
        return gameListener;
    }

    public FilesManager getFilesManager() {
        return filesManager;
    }

    public NotificationsManager getNotificationsManager() {
        return notificationsManager;
    }

    public void setNotificationsManager(NotificationsManager notificationsManager) {
        this.notificationsManager = notificationsManager;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public void setLayerManager(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public com.fenrivo.mmo.client.effects.EffectsManager getEffectsManager() {
        return effectsManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public EntityViewMaker getEntityViewMaker() {
        return entityViewMaker;
    }

    public void setEntityViewMaker(EntityViewMaker entityViewMaker) {
        this.entityViewMaker = entityViewMaker;
    }
}
