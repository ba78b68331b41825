package com.ralvavan.playeranime;

import com.ralvavan.playerscreen.PlayerScreenActivity;

/**
 * A stand-in for the animated (GL) player of the comics made for other devices than "Screen",
 * which is not here: it is the screen player under this name, with no GL and no animation, and
 * shows their pages as the screen player does.
 */
public class MainPlayerGL extends PlayerScreenActivity
{
}
