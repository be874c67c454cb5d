package com.dalrelin.paxapp.sortviewbase;

/**
 * One shared instance for the city picker; the cities already come with their pinyin (citySpell),
 * so nothing else is asked of it.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }
}
