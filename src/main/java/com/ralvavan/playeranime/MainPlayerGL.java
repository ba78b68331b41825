package com.ralvavan.playeranime;

import com.ralvavan.playerscreen.PlayerScreenActivity;

/**
 * Player of the comics made for other devices than "Screen"; it shows their pages as the screen
 * player does.
 */
public class MainPlayerGL extends PlayerScreenActivity
{
}
