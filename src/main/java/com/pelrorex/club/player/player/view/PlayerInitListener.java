/*
 * Empty marker interface; the player view only stores a registered instance.
 */
package com.pelrorex.club.player.player.view;

public interface PlayerInitListener {
}
