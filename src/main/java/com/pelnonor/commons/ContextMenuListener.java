package com.pelnonor.commons;

import com.solsadex.game.util.V2d;

/**
 * Implementations decide what each menuAction value means.
 */
public interface ContextMenuListener {
  public boolean isNearHero(V2d itemPosition);

  public void getContextMenu(EntityView entity);

  public void execute(EntityView entity, int menuAction);
}
