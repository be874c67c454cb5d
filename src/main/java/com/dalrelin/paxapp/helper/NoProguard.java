package com.dalrelin.paxapp.helper;

/** Marks a class whose names must survive code shrinking (its members are reached by name). */
public interface NoProguard {
}
