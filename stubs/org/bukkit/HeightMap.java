// Stands in for Paper's HeightMap: the one kind of column height the plug-in asks for.
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING_NO_LEAVES }
