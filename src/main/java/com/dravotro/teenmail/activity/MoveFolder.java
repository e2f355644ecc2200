/*
 * Declares an activity type extending DKMailActivity with no members of its own.
 */
package com.dravotro.teenmail.activity;

public class MoveFolder extends DKMailActivity {
}
