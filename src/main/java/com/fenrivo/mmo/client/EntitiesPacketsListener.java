/*
 * Turns server entity packets into client-side entity views. Definition packets fill a template
 * table keyed by definition id. Create packets copy a template into a live view keyed by unique id
 * and add it to the units layer. Every later packet looks the view up by unique id and passes the
 * change to it, the mini map or the GUI. Definitions must arrive before the create packets that
 * use them, because a creation with an unknown definition id is dropped silently; clearEntities
 * empties only live state, while release also drops the templates.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.entities.Chest;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.view.layer.IsometricLayer;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EntitiesPacketsListener implements PacketListener {
    /**
     * Live views keyed by the server's unique id; every update packet looks its target up here.
     */
    private final HashMap<Integer, EntityView> entities = new HashMap<>();
    /**
     * Templates keyed by definition id, filled through UnitsViewLoader.parseLine and copied with
     * create(); only the copies are added to the units layer by this class.
     */
    private final HashMap<Integer, EntityView> entityById = new HashMap<>();
    /**
     * Views created with type 0, kept in arrival order; a view's index in this list is its slot in
     * the GUI follower life display.
     */
    private final ArrayList<EntityView> followers = new ArrayList<>();
    /**
     * Last value from PacketShadows, applied to views created afterwards so that new views match
     * the existing ones.
     */
    private boolean shadow = true;
    private final GameContext ctx;
    private final ContextMenuListener contextMenuListener;
    private final GUI gui;
    private final EffectsManager effectsManager;
    private final EntityViewListener entityViewListener;

    public EntitiesPacketsListener(GameContext ctx, ContextMenuListener contextMenuListener, GUI gui, EffectsManager effectsManager, EntityViewListener entityViewListener) {
        this.ctx = ctx;
        this.contextMenuListener = contextMenuListener;
        this.gui = gui;
        this.effectsManager = effectsManager;
        this.entityViewListener = entityViewListener;
        // Registration is per packet class, so only the classes in this array are routed to
        // onReceivePacket by this constructor.
        for (Class packetClass : new Class[]{
                MMONetwork.PacketCreateEntityV3.class,
                MMONetwork.PacketMoveEntityV2.class,
                MMONetwork.PacketStopEntityV2.class,
                MMONetwork.PacketAttackEntityV2.class,
                MMONetwork.PacketDeathEntityV2.class,
                MMONetwork.PacketRemoveEntityV2.class,
                MMONetwork.PacketChangeLifeV2.class,
                MMONetwork.PacketChestEnterV2.class,
                MMONetwork.PacketQuestReadyV2.class,
                MMONetwork.PacketQuestLevelV2.class,
                MMONetwork.PacketUnSelectPVPV2.class,
                MMONetwork.PacketChangeEntitySpeedV2.class,
                MMONetwork.PacketCastingSpellV2.class,
                MMONetwork.PacketStartWorkingV2.class,
                MMONetwork.PacketChangeTextureV3.class,
                MMONetwork.PacketSpecialCharactersEntityV2.class,
                MMONetwork.PacketOutfit.class,
                MMONetwork.PacketContextMenu.class,
                MMONetwork.PacketShowStateIcon.class,
                MMONetwork.PacketEntityLight.class,
                MMONetwork.PacketEffect.class,
                MMONetwork.PacketEntityDefinition.class,
                MMONetwork.PacketCreateList.class,
                MMONetwork.PacketShadows.class,
                MMONetwork.PacketSetAnimationFrequency.class,
                MMONetwork.PacketStopCastingSpell.class
        }) {
            entityViewListener.registerPacketListener(packetClass, this);
        }
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketEntityDefinition) {
            MMONetwork.PacketEntityDefinition def = (MMONetwork.PacketEntityDefinition) packet;
            L.d("entity def=" + def.definition);
            // Passes the definition text and the template table to UnitsViewLoader.parseLine, the
            // only place in this class where templates enter entityById.
            UnitsViewLoader.parseLine(entityById, def.definition, ctx, contextMenuListener);
        } else if (packet instanceof MMONetwork.PacketCreateList) {
            MMONetwork.PacketCreateList list = (MMONetwork.PacketCreateList) packet;
            // The ids, uniqueIds and positions lists are read in parallel at the same index, so
            // they must be of equal length; ids with no template are skipped.
            for (int i = 0; i < list.ids.size(); i++) {
                EntityView unit = entityById.get(list.ids.get(i));
                if (unit != null) {
                    unit = unit.create();
                    unit.setContextMenuListener(contextMenuListener);
                    unit.setId(list.ids.get(i));
                    unit.setUniqueId(list.uniqueIds.get(i));
                    unit.setPosition(list.positions.get(i));
                    unit.init(effectsManager);
                    unit.changeLife(-1);
                    entities.put(list.uniqueIds.get(i), unit);
                    ctx.getLayerManager().getUnitsLayer().addPlayable(unit);
                    unit.updateShadow(shadow);
                }
            }
            ((IsometricLayer) ctx.getLayerManager().getUnitsLayer()).setNeedSorting();
        } else if (packet instanceof MMONetwork.PacketCreateEntityV3) {
            MMONetwork.PacketCreateEntityV3 cew = (MMONetwork.PacketCreateEntityV3) packet;
            int type = cew.type;
            // Looked up in the template table by definition id, not in the live table.
            EntityView unit = entityById.get(cew.entityId);
            if (unit != null) {
                unit = unit.create();
                unit.setContextMenuListener(contextMenuListener);
                unit.setId(cew.entityId);
                unit.setUniqueId(cew.uniqueId);
                unit.setPosition(cew.position);
                unit.init(effectsManager);
                unit.changeLife(cew.life);
                unit.updateShadow(shadow);
                // A negative speed carries a range instead: a speed of 3 sets speed 3, and a speed
                // of -4 sets range 4.
                if (cew.speed >= 0)
                    unit.setSpeed(cew.speed);
                else
                    unit.setRange(-cew.speed);
                entities.put(cew.uniqueId, unit);
                ctx.getLayerManager().getUnitsLayer().addPlayable(unit);
                // Type -2 marks a hero candidate. It becomes the hero when none is set, or
                // replaces a hero with the same unique id. The cast requires the view to be a
                // Unit.
                if (type == -2 && (entityViewListener.getHero() == null || unit.getUniqueId() == entityViewListener.getHero().getUniqueId())) {
                    entityViewListener.setHero((Unit) unit);
                }
                if (type == 0) {
                    followers.add(unit);
                    // The new follower's slot is its index in followers, so the first follower
                    // gets slot 0.
                    gui.updateFollowerLife(followers.size() - 1, 7);
                }
                // After the hero check, -2 is treated as 0, so the hero reaches the mini map like
                // type 0 views; other negative types stay off it.
                type = type == -2 ? 0 : type;
                if (cew.label != null)
                    unit.setUId(cew.label);
                if (type >= 0 && unit.showOnMiniMap()) {
                    gui.getMiniMap().onEntityCreated(unit, type);
                }
                ((IsometricLayer) ctx.getLayerManager().getUnitsLayer()).setNeedSorting();
            }
        } else if (packet instanceof MMONetwork.PacketMoveEntityV2) {
            MMONetwork.PacketMoveEntityV2 mew = (MMONetwork.PacketMoveEntityV2) packet;
            // Most update branches share this shape: the view is looked up by unique id, and the
            // packet has no effect if that view is already gone.
            EntityView unit = entities.get(mew.uniqueId);
            if (unit != null) {
                moveEntity(unit, mew.position);
            }
        } else if (packet instanceof MMONetwork.PacketStopEntityV2) {
            MMONetwork.PacketStopEntityV2 mew = (MMONetwork.PacketStopEntityV2) packet;
            EntityView unit = entities.get(mew.uniqueId);
            if (unit != null) {
                unit.stop();
            }
        } else if (packet instanceof MMONetwork.PacketAttackEntityV2) {
            MMONetwork.PacketAttackEntityV2 aew = (MMONetwork.PacketAttackEntityV2) packet;
            EntityView unit = entities.get(aew.uniqueId);
            if (unit != null) {
                unit.attack(aew.direction);
            }
        } else if (packet instanceof MMONetwork.PacketDeathEntityV2 || packet instanceof MMONetwork.PacketRemoveEntityV2) {
            int uniqueId;
            boolean doAnimation;
            // Death plays the death animation, while removal drops the view without it; both then
            // run the same cleanup.
            if (packet instanceof MMONetwork.PacketDeathEntityV2) {
                MMONetwork.PacketDeathEntityV2 mww = (MMONetwork.PacketDeathEntityV2) packet;
                doAnimation = true;
                uniqueId = mww.uniqueId;
            } else {
                MMONetwork.PacketRemoveEntityV2 mww = (MMONetwork.PacketRemoveEntityV2) packet;
                doAnimation = false;
                uniqueId = mww.uniqueId;
            }
            EntityView unit = entities.get(uniqueId);
            if (unit != null) {
                // The light is removed from the game listener first, because the view leaves the
                // live table below and later light packets can no longer find it.
                if (unit.getLight() != null)
                    ctx.getGameListener().removeLight(unit.getLight());
                if (doAnimation) {
                    unit.death(entityViewListener.isNearHero(unit.getPosition()));
                    // Clearing the hero lets the type -2 rule on creation accept a new hero later.
                    if (unit == entityViewListener.getHero()) {
                        L.d("hero death, close");
                        entityViewListener.setHero(null);
                    }
                } else
                    unit.remove();
                // The index is read before removal so that the GUI slot cleared with -1 is the one
                // this view occupied.
                int indexOf = followers.indexOf(unit);
                if (indexOf != -1) {
                    gui.updateFollowerLife(indexOf, -1);
                    followers.remove(unit);
                }
                gui.getMiniMap().onEntityRemoved(unit);
                entities.remove(uniqueId);
            }
        } else if (packet instanceof MMONetwork.PacketChangeLifeV2) {
            MMONetwork.PacketChangeLifeV2 cdw = (MMONetwork.PacketChangeLifeV2) packet;
            EntityView unit = entities.get(cdw.uniqueId);
            if (unit != null) {
                unit.changeLife(cdw.life);
                // Hero life goes to the player display and a follower's to its slot; other views
                // update only themselves.
                if (unit == entityViewListener.getHero()) {
                    gui.updatePlayerLife(cdw.life);
                } else {
                    int indexOf = followers.indexOf(unit);
                    if (indexOf != -1) {
                        gui.updateFollowerLife(indexOf, cdw.life);
                    }
                }
            }
        } else if (packet instanceof MMONetwork.PacketChestEnterV2) {
            MMONetwork.PacketChestEnterV2 chestEnter = (MMONetwork.PacketChestEnterV2) packet;
            EntityView unit = entities.get(chestEnter.uniqueId);
            if (unit != null) {
                ((Chest) unit).setOpened();
                for (int i = 0; i < chestEnter.items.size(); i++) {
                    gui.getGravepack().addItem(chestEnter.items.get(i));
                }
            }
        } else if (packet instanceof MMONetwork.PacketQuestReadyV2) {
            MMONetwork.PacketQuestReadyV2 qdw = (MMONetwork.PacketQuestReadyV2) packet;
            EntityView npc = entities.get(qdw.uniqueId);
            if (npc != null) {
                npc.setQuestReady(qdw.ready);
            }
        } else if (packet instanceof MMONetwork.PacketQuestLevelV2) {
            MMONetwork.PacketQuestLevelV2 qlw = (MMONetwork.PacketQuestLevelV2) packet;
            EntityView npc = entities.get(qlw.uniqueId);
            if (npc != null) {
                npc.setQuestLevel();
            }
        } else if (packet instanceof MMONetwork.PacketUnSelectPVPV2) {
            MMONetwork.PacketUnSelectPVPV2 aew = (MMONetwork.PacketUnSelectPVPV2) packet;
            EntityView unit = entities.get(aew.uniqueId);
            if (unit != null) {
                unit.switchTargetIcon();
            }
        } else if (packet instanceof MMONetwork.PacketChangeEntitySpeedV2) {
            MMONetwork.PacketChangeEntitySpeedV2 cew = (MMONetwork.PacketChangeEntitySpeedV2) packet;
            EntityView unit = entities.get(cew.uniqueId);
            if (unit != null) {
                unit.setSpeed(cew.speed);
            }
        } else if (packet instanceof MMONetwork.PacketSetAnimationFrequency) {
            MMONetwork.PacketSetAnimationFrequency cew = (MMONetwork.PacketSetAnimationFrequency) packet;
            EntityView unit = entities.get(cew.uniqueId);
            if (unit != null) {
                unit.setAnimationFrequency(cew.frequency);
            }
        } else if (packet instanceof MMONetwork.PacketCastingSpellV2) {
            MMONetwork.PacketCastingSpellV2 csw = (MMONetwork.PacketCastingSpellV2) packet;
            EntityView unit = entities.get(csw.uniqueId);
            if (unit != null) {
                unit.castingSpell(true);
            }
        } else if (packet instanceof MMONetwork.PacketStopCastingSpell) {
            MMONetwork.PacketStopCastingSpell csw = (MMONetwork.PacketStopCastingSpell) packet;
            EntityView unit = entities.get(csw.uniqueId);
            if (unit != null) {
                unit.castingSpell(false);
            }
        } else if (packet instanceof MMONetwork.PacketStartWorkingV2) {
            MMONetwork.PacketStartWorkingV2 swv = (MMONetwork.PacketStartWorkingV2) packet;
            EntityView unit = entities.get(swv.uniqueId);
            if (unit != null) {
                // A negative workType is passed as null; any other value indexes
                // ClientGS.settings.WORK_TYPES.
                unit.startWorking(swv.workType >= 0 ? ClientGS.settings.WORK_TYPES.get(swv.workType) : null, swv.direction);
            }
        } else if (packet instanceof MMONetwork.PacketChangeTextureV3) {
            MMONetwork.PacketChangeTextureV3 ctw = (MMONetwork.PacketChangeTextureV3) packet;
            EntityView unit = entities.get(ctw.uniqueId);
            if (unit != null) {
                unit.changeTexture(ctw.textureNumber);
            }
        } else if (packet instanceof MMONetwork.PacketSpecialCharactersEntityV2) {
            MMONetwork.PacketSpecialCharactersEntityV2 scw = (MMONetwork.PacketSpecialCharactersEntityV2) packet;
            EntityView unit = entities.get(scw.uniqueId);
            if (unit != null) {
                unit.setSpecialCharacters(scw.specialCharacters);
            }
        } else if (packet instanceof MMONetwork.PacketOutfit) {
            MMONetwork.PacketOutfit ow = (MMONetwork.PacketOutfit) packet;
            EntityView unit = entities.get(ow.uniqueId);
            if (unit != null) {
                if (ow.outfit != null) {
                    // Text starting with ':' carries a color matrix parsed from the rest. Other
                    // text is split on '$' into composition parts, so "a$b" gives [a, b]. Null
                    // sets an empty composition. Each case casts to Unit.
                    if (ow.outfit.startsWith(":")) {
                        ((Unit) unit).setColorMatrix(TextUtil.parseMatrix(ow.outfit.substring(1)));
                    } else
                        ((Unit) unit).setComposition(new ArrayList<>(Arrays.asList(ow.outfit.split("\\$"))));
                } else
                    ((Unit) unit).setComposition(new ArrayList<>());
            }
        } else if (packet instanceof MMONetwork.PacketContextMenu) {
            MMONetwork.PacketContextMenu pcm = (MMONetwork.PacketContextMenu) packet;
            EntityView unit = entities.get(pcm.uniqueId);
            if (unit != null) {
                unit.displayContextMenu(pcm.menu, ctx.getGameListener().getVisibleGameWorld(), entityViewListener.getMapPixelSize());
            }
        } else if (packet instanceof MMONetwork.PacketShowStateIcon) {
            MMONetwork.PacketShowStateIcon psi = (MMONetwork.PacketShowStateIcon) packet;
            EntityView unit = entities.get(psi.uniqueId);
            if (unit != null) {
                unit.showStateIcon(psi.iconId, psi.showTime);
            }
        } else if (packet instanceof MMONetwork.PacketEntityLight) {
            L.d("PacketEntityLight");
            MMONetwork.PacketEntityLight pel = (MMONetwork.PacketEntityLight) packet;
            EntityView unit = entities.get(pel.uniqueId);
            if (unit != null) {
                if (pel.color != null) {
                    // Any existing light is removed before the new one is added, so the game
                    // listener does not keep both.
                    if (unit.getLight() != null)
                        ctx.getGameListener().removeLight(unit.getLight());
                    // Placed at the sprite position, offset by the view's center when it has one.
                    GameLight light = new GameLight(
                            unit.getCenter() != null ? V2f.add(unit.getSpriteModel().getPosition(), unit.getCenter()) : unit.getSpriteModel().getPosition(),
                            pel.distance, pel.color);
                    unit.addLight(light);
                    ctx.getGameListener().addLight(light);
                } else
                    ctx.getGameListener().removeLight(unit.getLight());
            }
        } else if (packet instanceof MMONetwork.PacketShadows) {
            MMONetwork.PacketShadows ps = (MMONetwork.PacketShadows) packet;
            // Stored before the loop so that views created later pick up the same setting.
            shadow = ps.enable;
            for (EntityView unit : entities.values()) {
                unit.updateShadow(ps.enable);
            }
        } else if (packet instanceof MMONetwork.PacketEffect) {
            MMONetwork.PacketEffect pew = (MMONetwork.PacketEffect) packet;
            // effects packs three 16-bit effect ids in bits 32-47, 16-31 and 0-15. For example,
            // 0x000300050007 gives first 3, second 5 and third 7; bits above 47 are ignored.
            final int firstEffect = (int) ((pew.effects >> 32) & 0xffffL);
            final int secondEffect = (int) ((pew.effects >> 16) & 0xffffL);
            final int thirdEffect = (int) (pew.effects & 0xffffL);
            V2d startPosition = pew.startPositionOrEntity;
            EntityView startEntity = null;
            // A y of -1 marks x as a unique id, not a coordinate. An unknown entity drops the
            // whole packet. Otherwise the start position becomes the entity's center value when
            // set, else stays the raw packet value.
            if (startPosition.getY() == -1) {
                startEntity = entities.get(startPosition.getX());
                if (startEntity == null)
                    return;
                startPosition = startEntity.getCenter() != null ? startEntity.getCenter() : startPosition;
            }
            // Zero effects means stop: the particle effect keyed by the raw start value is
            // removed, and any pending on-attack runnable is cleared.
            if (pew.effects == 0) {
                ctx.getGameListener().removeParticleEffect(pew.startPositionOrEntity);
                if (startEntity != null) {
                    startEntity.setRunOnAttack(null);
                    startEntity.refreshUnitState();
                }
                return;
            }
            // An end entity that no longer exists cancels the effect, while a null end simply
            // leaves no target position.
            V2d effectPosition = getEffectPosition(pew.endPositionOrEntity);
            if (pew.endPositionOrEntity != null && effectPosition == null) {
                return;
            }
            EntityView endEntity = null;
            // endEntity is used only when the second id is 0 and the third effect runs on its own.
            if (pew.endPositionOrEntity != null && pew.endPositionOrEntity.getY() == -1) {
                endEntity = entities.get(pew.endPositionOrEntity.getX());
            }
            // With repeat -1 and a start entity, the effects are deferred until that entity
            // attacks; the new runnable replaces any earlier one.
            if (startEntity != null && pew.repeat == -1) {
                final V2d finalStartPosition = startPosition;
                final EntityView finalStartEntity = startEntity;
                final EntityView finalEndEntity = endEntity;
                startEntity.setRunOnAttack(() -> {
                    // The target is resolved again when the attack happens, so it follows an
                    // entity that has moved, and the effects are skipped if that entity has gone.
                    V2d targetPosition = getEffectPosition(pew.endPositionOrEntity);
                    if (pew.endPositionOrEntity != null && targetPosition == null) {
                        return;
                    }
                    if (firstEffect > 0)
                        effectsManager.runEffect(firstEffect, finalStartEntity, finalStartPosition, null, -1, 0);
                    if (secondEffect > 0)
                        effectsManager.runEffect(secondEffect, finalStartEntity, finalStartPosition, targetPosition, thirdEffect, 0);
                    if (secondEffect == 0 && thirdEffect != 0)
                        effectsManager.runEffect(thirdEffect, finalEndEntity, targetPosition, null, -1, 0);
                });
                if (GS.isMMORTS()) {
                    startEntity.refreshUnitState();
                }
            } else {
                // Without deferral, the effects run at once with pew.repeat, and the third id is
                // used only as the second effect's parameter.
                if (firstEffect > 0) {
                    if (startEntity != null)
                        L.d("effect=" + firstEffect + " pos" + startEntity.getSpriteModel().getPosition());
                    effectsManager.runEffect(firstEffect, startEntity, startPosition, effectPosition, -1, pew.repeat);
                }
                if (secondEffect > 0) {
                    // The throw animation plays only while the window layer holds no playables.
                    if (startEntity != null && ctx.getLayerManager().getWindowLayer().getContainedPlayables().isEmpty())
                        startEntity.throwSomething(effectPosition);
                    effectsManager.runEffect(secondEffect, startEntity, startPosition, effectPosition, thirdEffect, pew.repeat);
                }
            }
        }
    }

    /**
     * Each move also updates the mini map and requests re-sorting, so the isometric layer reorders
     * after the position change.
     */
    private void moveEntity(EntityView unit, V2d position) {
        unit.walk(position);
        gui.getMiniMap().onEntityPositionChanged(unit);
        ((IsometricLayer) ctx.getLayerManager().getUnitsLayer()).setNeedSorting();
    }

    /**
     * Returns null for a null value or a missing entity. An entity reference (y -1) resolves to
     * the sprite position plus the center. A plain value is scaled by TILE_SIZE, so (3, 4) with a
     * TILE_SIZE of 32 gives (96, 128). A new V2d is built before changing it.
     */
    private V2d getEffectPosition(V2d endPositionOrEntity) {
        if (endPositionOrEntity != null) {
            V2d effectPosition = new V2d(endPositionOrEntity);
            if (effectPosition.getY() == -1) {
                EntityView unit = entities.get(effectPosition.getX());
                if (unit == null)
                    return null;
                effectPosition.setXY(unit.getSpriteModel().getPosition().toV2d());
                if (unit.getCenter() != null) {
                    effectPosition.add(unit.getCenter());
                }
            } else
                effectPosition.mul(ClientGS.settings.TILE_SIZE);
            return effectPosition;
        }
        return null;
    }

    /**
     * Drops live views and followers but keeps the templates, so later create packets still work;
     * the GUI, mini map and layers are not touched here.
     */
    public void clearEntities() {
        entities.clear();
        followers.clear();
    }

    /**
     * Also drops the templates, so definitions must be received again before any creation can
     * succeed.
     */
    public void release() {
        clearEntities();
        entityById.clear();
    }

    /**
     * Returns the template for a definition id, or null when none is defined; it is not a live
     * view.
     */
    public EntityView getEntityById(int id) {
        return entityById.get(id);
    }

}
