/*
 * Declares an empty abstract base type with no members.
 */
package com.cocos.game;

public abstract class GameBase {
}
