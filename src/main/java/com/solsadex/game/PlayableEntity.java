/*
 * Base game entity that keeps its stats as a map from factor type to integer and builds life,
 * death and removal on the LIFE and MAX_LIFE entries. The expected order is setDefaultFactors,
 * then init, which creates the life bar from MAX_LIFE, then start, which needs an entities
 * listener already set and registers the entity with the context's entity manager. Life changes go
 * through setLife, which clamps at zero, updates the bar and calls the onDeath hook. remove marks
 * the entity removed and notifies the listener, while release drops its references for the last
 * time.
 */
package com.solsadex.game;

import com.solsadex.game.event.Event;
import com.solsadex.game.map2d.impl.Path;
import com.solsadex.game.model.EntitiesListener;
import com.solsadex.game.model.Entity;
import com.solsadex.game.model.EntityAction;
import com.solsadex.game.model.EntitySubType;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.LifeBar;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PlayableEntity extends Playable implements EntitiesListener, Entity
{
    protected V2d position = new V2d();
    protected String name = "";
    protected V2d size = V2d.V1;
    protected V2d viewSize = V2d.V32;
    /**
     * Factor values keyed by type. setDefaultFactors and setFactors replace the whole map with the
     * caller's own map object, so later changes through either reference are shared.
     */
    private HashMap<FactorType, Integer> factors = new HashMap<FactorType, Integer>();
    private HashMap<String, ArrayList<Integer>> modifiers = new HashMap<String, ArrayList<Integer>>();
    protected boolean removed;

    protected EntitiesListener entitiesListener;
    protected TextureInfo textureInfo;
    private byte[] obstacleMask;
    private boolean[] buildMask;
    /**
     * Static, so every PlayableEntity instance returns this same list from getEntitySubType.
     */
    private static ArrayList<EntitySubType> subType = new ArrayList<EntitySubType>();

    protected int id;
    protected int uniqueId;

    /**
     * -1 means no superior has been set, and isSuperior tests for exactly that value.
     */
    private int superior = -1;
    private int improvementPercentage;
    private int spawnChance;

    protected LifeBar lifeBar;

    public PlayableEntity(GameContext ctx)
    {
        super(ctx);
    }

    @Override
    public void release()
    {
        // After release ctx is null, so start, setDefaultFactors and isValidPosition would throw
        // when they dereference it; release must be the last call on the entity.
        removed = true;
        textureInfo = null;
        entitiesListener = null;
        ctx = null;
    }

    public ArrayList<FactorType> getAvailableFactors()
    {
        return new ArrayList<FactorType>();
    }

    public boolean isAlive()
    {
        // Needs LIFE above 0 when that factor exists, and the removed flag clear. remove() breaks
        // both conditions, since it also zeroes LIFE.
        return (!hasFactor(FactorType.LIFE) || getFactor(FactorType.LIFE) > 0) && !removed;
    }

    public void setPosition(V2d position)
    {
        this.position = position;
    }

    public void setParam(String[] p)
    {

    }

    public boolean isSelected()
    {
        return false;
    }

    @Override
    public void init()
    {
        // lifeBar stays null for entities without MAX_LIFE, so setLife, increaseLife and
        // decreaseLife must only be used on entities that have it.
        if(hasFactor(FactorType.MAX_LIFE))
        {
            lifeBar = new LifeBar(ctx, getFactor(FactorType.MAX_LIFE));
            playables.add(lifeBar);
        }
    }

    @Override
    public void start()
    {
        // entitiesListener must be set before start. The listener learns of the creation before
        // this entity subscribes to the manager's events, and then doNext starts the subclass's
        // behaviour.
        entitiesListener.onEntityCreated(this);
        ctx.getEntityManager().addEntitiesListener(this);

        doNext();
    }

    protected void doNext()
    {

    }

    protected void onDeath()
    {

    }

    /**
     * Should return true if this entity needs to find
     * any enemies and attack them to survive
     */
    public boolean needToSurvive()
    {
        return false;
    }

    @Override
    public boolean onEvent(Event e)
    {
        // Dead or removed entities swallow every event. An entity without a LIFE factor counts as
        // alive, as in isAlive().
        if(!isAlive())
        {
            return false;
        }

        return super.onEvent(e);
    }

    public void setDamageOverTime(int dmg, int count, int delay)
    {

    }

    public void killed(Entity e)
    {
    }

    @Override
    public Path getPath()
    {
        return null;
    }

    public void setDefaultFactors(HashMap<FactorType, Integer> factors)
    {
        // Scales MAX_LIFE by 15% for each difficulty step away from 2: up for enemies as
        // difficulty rises, down for others. Example: MAX_LIFE 100 at difficulty 3 gives an enemy
        // 100 + 1*100*0.15 = 115 and a non-enemy 85, and at difficulty 2 both keep 100. The (int)
        // cast drops fractions.
        if(factors.containsKey(FactorType.MAX_LIFE))
        {
            double life = factors.get(FactorType.MAX_LIFE);

            if(getType() != null && getType().isEnemy())
            {
                life += (ctx.getDifficulty() - 2) * life * 0.15;
            }
            else
            {
                life += (2 - ctx.getDifficulty()) * life * 0.15;
            }

            factors.put(FactorType.MAX_LIFE, (int)life);
            // These writes go into the passed map itself. LIFE starts at 0, so the caller must
            // raise it, for example with setLife or increaseLife, before the entity counts as
            // alive.
            factors.put(FactorType.LIFE, 0);
        }

        this.factors = factors;
    }

    public int getFactor(FactorType factorType)
    {
        // Unboxing throws NullPointerException when the factor is absent, so callers check
        // hasFactor first unless the factor is known to exist.
        return factors.get(factorType);
    }

    public boolean hasFactor(FactorType factorType)
    {
        return factors.containsKey(factorType);
    }

    public void setFactor(FactorType factorType, int factor)
    {
        if(factor < 0)
        {
            // A negative value is only logged; it is still stored unchanged.
            L.d(this, "setting negative factor " + factorType.getName() + "->" + factor);
        }
        factors.put(factorType, factor);
    }

    public void removeFactor(FactorType factorType)
    {
        factors.remove(factorType);

    }

    public void changeFactor(FactorType factorType, int factor)
    {
        if(factors.containsKey(factorType))
        {
            // Adds the delta to an existing value, or stores the delta as the new value. There is
            // no lower bound here, unlike in changeFactorNotNegative.
            factors.put(factorType, factors.get(factorType) + factor);
        }
        else
        {
            factors.put(factorType, factor);
        }
    }

    public void changeFactorNotNegative(FactorType factorType, int factor)
    {
        if(factors.containsKey(factorType))
        {
            // Floors the result at 0, so 5 plus -8 stores 0. A missing factor is created only for
            // a positive delta, so a negative delta on a missing factor leaves it missing.
            int value = factors.get(factorType) + factor;
            if(value > 0)
            {
                factors.put(factorType, value);
            }
            else
            {
                factors.put(factorType, 0);
            }
        }
        else
        {
            if(factor > 0)
            {
                factors.put(factorType, factor);
            }
        }
    }

    public void setFactors(HashMap<FactorType, Integer> factors)
    {
        this.factors = factors;
    }

    public void setLife(int life)
    {
        // Clamping keeps LIFE at 0 or above, which decreaseLife relies on when damage exceeds the
        // remaining life.
        if(life < 0)
        {
            life = 0;
        }

        setFactor(FactorType.LIFE, life);
        // Refreshes the bar's maximum on every call, so a MAX_LIFE change shows on the next life
        // change. This needs the lifeBar created by init.
        lifeBar.setMaxLife(getFactor(FactorType.MAX_LIFE));
        lifeBar.setLife(life);
        // onDeath runs on every call that leaves life at 0 while the entity is not removed, not
        // only on the first drop to 0. remove() avoids it by writing LIFE through setFactor.
        if(life == 0 && !removed)
        {
            onDeath();
        }
    }

    public boolean increaseLife(int life)
    {
        int cur = getLife();
        int max = getFactor(FactorType.MAX_LIFE);
        // Example: LIFE 80, MAX_LIFE 100 and a heal of 30 give 110, capped to 100, and the method
        // returns true. At full life nothing changes and it returns false.
        if(cur < max)
        {
            cur += life;
            if(cur > max)
            {
                cur = max;
            }

            setLife(cur);
            return true;
        }

        return false;
    }

    public void decreaseLife(int life)
    {
        setLife(getFactor(FactorType.LIFE) - life);
    }

    public int getLife()
    {
        return getFactor(FactorType.LIFE);
    }

    @Override
    public void setEntitiesListener(EntitiesListener entitiesListener)
    {
        this.entitiesListener = entitiesListener;
    }

    @Override
    public V2d getPosition()
    {
        return position;
    }

    @Override
    public V2d getSize()
    {
        return size;
    }

    public V2d getViewSize()
    {
        return viewSize;
    }

    public boolean onEntityChanged(Entity entity)
    {
        return false;
    }

    @Override
    public void onEntityCreated(Entity entity)
    {
    }

    @Override
    public void onEntityPositionChanged(Entity entity, V2d prevPosition)
    {
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public void setId(int id)
    {
        this.id = id;
    }

    @Override
    public void onEntityRemoved(Entity entity)
    {
    }

    @Override
    public void remove()
    {
        // The flag is set first and LIFE is zeroed with setFactor rather than setLife, so onDeath
        // is not triggered and the entity counts as dead. Clearing playables also drops the life
        // bar.
        removed = true;
        setFactor(FactorType.LIFE, 0);
        playables.clear();

        if(entitiesListener != null)
        {
            entitiesListener.onEntityRemoved(this);
        }
    }

    @Override
    public void onEntitySelected(ArrayList<Entity> entities)
    {
    }

    @Override
    public void onEntityAction(EntityAction action, Entity entity)
    {
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public HashMap<FactorType, Integer> getFactors()
    {
        return factors;
    }

    public void addPlayable(Playable playable)
    {
        playables.add(playable);
    }

    @Override
    public boolean isValidPosition(V2d position)
    {
        // Passes this entity along with the position to the map's emptiness test.
        return ctx.getGameMap().isEmpty(position, this);
    }

    public int getDeathTime()
    {
        return GS.DEATH_TIME;
    }

    @Override
    public EntitiesListener getEntitiesListener()
    {
        return entitiesListener;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public void setSize(V2d size)
    {
        this.size = size;
    }

    public Entity clone()
    {
        Entity e = null;
        try
        {
            // Builds a fresh instance through the subclass's public constructor that takes a
            // GameContext. None of this entity's fields are copied, and null is returned if that
            // constructor is missing or throws.
            e = getClass().getConstructor(GameContext.class).newInstance(ctx);
        }
        catch(Exception ex)
        {
        }
        
        return e;
    }

    public byte[] getObstacleMask()
    {
        return obstacleMask;
    }

    public void setObstacleMask(byte[] mask)
    {
        obstacleMask = mask;
    }

    public void setUniqueId(int uniqueId)
    {
        this.uniqueId = uniqueId;

    }

    public int getUniqueId()
    {
        return uniqueId;
    }
    
    public void setSuperior(int uniqueId, int improveRate, int spawnChance)
    {
        superior = uniqueId;
        improvementPercentage = improveRate;
        this.spawnChance = spawnChance;
    }

    public boolean isSuperior()
    {
        return superior != -1;
    }
    
    public int getSuperior()
    {
        return superior;
    }
    
    public int getImprovementPercentage()
    {
        return improvementPercentage;
    }
    
    public int getSpawnChance()
    {
        return spawnChance;
    }
    
    public void setModifiers(HashMap<String, ArrayList<Integer>> modifiers)
    {
        this.modifiers = modifiers;
        
    }

    public HashMap<String, ArrayList<Integer>> getModifiers()
    {
        return modifiers;
    }
    
    public boolean isMelee()
    {
        // Needs a RANGE factor; a range of 1 or less counts as melee.
        return getFactor(FactorType.RANGE) <= 1;
    }

    public void setBuildMask(boolean[] buildMask)
    {
        this.buildMask = buildMask;

    }

    public boolean[] getBuildMask()
    {
        return buildMask;
    }
    
    public ArrayList<EntitySubType> getEntitySubType()
    {
        return subType;
    }
    
}
