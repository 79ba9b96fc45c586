/*
 * Mutable holder of a type string, a score, and integer x and y fields, with no behaviour.
 */
package com.ralretec.omimultiplay.InternalClasses;

public class MazeCube {
public String type;
public int score,x,y;
}
