package com.velvotro.apps;

/**
 * The current draw's results: the draw fields of Premium, under its own title.
 */
public class Results extends Premium {
}
