/*
 * Holds one line of the score page: the task's title, its status text, the screen it leads to and
 * the points it gives.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One line of the score page: a task, its state, the screen it leads to and the points it gives.
 */
public class ScoreInfo implements Serializable {

	public String title;
	/**
	 * The screen to open (redirectAction).
	 */
	public String action;
	public String status;
	public int score;

	public ScoreInfo() {
	}
}
