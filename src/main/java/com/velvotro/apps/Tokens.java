package com.velvotro.apps;

/**
 * The user's tokens beside the current draw: the draw fields of Premium, under its own title.
 */
public class Tokens extends Premium {
}
