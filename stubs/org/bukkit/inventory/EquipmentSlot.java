// Stands in for Paper's EquipmentSlot: the two hands a click comes from.
package org.bukkit.inventory;

/**
 * Paper also has armour and body slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
