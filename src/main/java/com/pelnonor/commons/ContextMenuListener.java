/*
 * Callbacks for entity context menus: proximity test, menu request and action execution.
 */
package com.pelnonor.commons;

import com.fenrivo.mmo.common.util.V2d;

public interface ContextMenuListener {
  public boolean isNearHero(V2d itemPosition);

  public void getContextMenu(EntityView entity);

  public void execute(EntityView entity, int menuAction);
}
