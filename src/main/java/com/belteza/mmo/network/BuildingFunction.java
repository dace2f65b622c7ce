/*
 * Fixed set of four building functions, declared in ordinal order.
 */
package com.belteza.mmo.network;

public enum BuildingFunction {
  NULL, CRAFT, STORE, TRAIN;

  private BuildingFunction() {
  }
}
