/*
 * Drives a pooled particle effect that either follows an entity or travels in a straight line to a
 * destination. The constructor sets the start point: the entity's sprite position plus its center
 * offset, or the given position. For a travelling effect it also builds a direction vector whose
 * length equals duration. update moves the effect by wall-clock time, clamps it at the target,
 * stops emission and runs the finished callback once. A following effect stops emitting when its
 * entity no longer holds this id, and finish removes the id from the entity.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.common.util.V2f;

public class GameEffect {
	private final ParticleEffectPool.PooledEffect particleEffect;
	private final EntityView entity;
	private V2f position;
	private V2f destination;
	private final int id;
	private long lastFrameTime;
	private final Runnable finished;
	private final V2f delta = new V2f();
	private V2f directionVector;
	private boolean ended;
	private float timeDelta;

	public GameEffect(ParticleEffectPool.PooledEffect particleEffect,int id,EntityView entity, V2f position,V2f destination,int duration,Runnable finished){
		this.particleEffect=particleEffect;
		this.id=id;
		this.entity = entity;
		this.position = position;
		if(entity!=null){
			this.position = new V2f(entity.getSpriteModel().getPosition());
			if(entity.getCenter()!=null){
				this.position.add(entity.getCenter());
			}
		}
		particleEffect.setPosition(this.position.getX(),this.position.getY());
		this.destination = destination;
		this.finished = finished;
		if(destination!=null){
			directionVector = new V2f(destination);
			directionVector.sub(this.position);
			// When start equals destination the vector stays zero. For example, start (0,0),
			// destination (30,40) and duration 500 give length 50, scale 10 and a vector of
			// (300,400).
			if(directionVector.vectorLength()>0){
				directionVector.mul((double)duration/directionVector.vectorLength());
			}
			lastFrameTime = System.currentTimeMillis();
		}
		particleEffect.start();
		// Only a stationary effect uses duration as its particle duration; a travelling effect
		// ends from update when it arrives.
		if(destination==null && duration>0){
			particleEffect.setDuration(duration);
		}
	}
	
	public void update(){
		if(ended){
			return;
		}
		if(destination!=null){
			long thisFrameTime = System.currentTimeMillis();
			double delta2 = (double)(thisFrameTime-lastFrameTime);
			delta.setXY(directionVector);
			// Continuing the example, 17 ms elapsed gives a factor of 0.2 and a step of (60,80).
			// If neither axis exceeds 1, lastFrameTime is kept, so elapsed time accumulates until
			// a step is large enough.
			delta.mul(delta2/85.0);
			// move only once the step exceeds one unit on some axis, or when already at the destination
			if(Math.abs(delta.getX())>1 || Math.abs(delta.getY())>1 || (position.getX()==destination.getX() && position.getY()==destination.getY())){
				lastFrameTime = thisFrameTime;
				position.add(delta);
				// Each axis is clamped separately: overshooting sets it to the destination value,
				// and the sign of the direction decides which side counts as overshoot. A zero x
				// component takes the else branch.
				if(directionVector.getX()>0){
					if(position.getX()>destination.getX()){
						position.setX(destination.getX());
					}
				}else{
					if(position.getX()<destination.getX()){
						position.setX(destination.getX());
					}
				}
				if(directionVector.getY()>0){
					if(position.getY()>destination.getY()){
						position.setY(destination.getY());
					}
				}else{
					if(position.getY()<destination.getY()){
						position.setY(destination.getY());
					}
				}
				// Ends when any moving axis reaches its target, or when the position equals the destination. Duration 0 lets the particles wind
				// down, and the update guard on ended means finished runs only once.
				if((directionVector.getX()!=0 && destination.getX() == position.getX()) || (directionVector.getY()!=0 && destination.getY() == position.getY()) || (position.getX()==destination.getX() && position.getY()==destination.getY())){
					destination = null;
					particleEffect.setDuration(0);
					ended = true;
					if(finished!=null){
						finished.run();	
					}
					
				}
				particleEffect.setPosition(position.getX(),position.getY());
			}
		}else{
			if(entity!=null){
				position.setXY(entity.getSpriteModel().getPosition());
				if(entity.getCenter()!=null){
					position.add(entity.getCenter());
				}
				
			}
			particleEffect.setPosition(position.getX(),position.getY());
		}
		// Once the entity drops this effect id, emission is set to stop, whether the effect is
		// following or travelling.
		if(entity!=null && !entity.hasEffect(id)){
			particleEffect.setDuration(0);
		}
	}


	

	
	
	public ParticleEffectPool.PooledEffect getParticleEffect() {
		return particleEffect;
	}

	public V2f getPosition() {
		return position;
	}

	public void finish() {
		if(entity!=null){
			entity.removeEffect(id);
		}
		
	}

	/**
	 * timeDelta is kept for the caller, which adds to it and clears it; this class does not read
	 * it itself.
	 */
	public void addTimeDelta(float delta) {
		timeDelta+=delta;
	}
	
	public void clearTimeDelta(){
		timeDelta=0;
	}

	public float getTimeDelta() {
		return timeDelta;
	}
}
