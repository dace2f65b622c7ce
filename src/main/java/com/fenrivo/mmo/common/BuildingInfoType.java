/*
 * Three labels for building info: initial, upgrade and current.
 */
package com.fenrivo.mmo.common;

public enum BuildingInfoType {
    INITIAL,
    UPGRADE,
    CURRENT
}
