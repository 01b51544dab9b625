/*
 * Lazy-holder singleton: the class loader creates the one stateless BoardManager the first time
 * getInstance is called.
 */
package cn.prirator.magazinegirl.controller;

public class BoardManager {

	private static class BoardManagerHolder {
		static BoardManager nManager = new BoardManager();
	}

	private BoardManager() {
	}

	public static BoardManager getInstance() {
		return BoardManagerHolder.nManager;
	}
}
