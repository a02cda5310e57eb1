/*
 * Player slots one to four; each value() is hard-coded as one more than the constant's ordinal.
 */
package com.xj.gamesir.sdk.model;

/**
 * The players, value() 1..4 as GamesirIndex numbers them.
 */
public enum GamePadIndex {
	
	GAMEPAD_ONE{
		public int value() {
			return 1;
		}
	},
	GAMEPAD_TWO{
		public int value() {
			return 2;
		}
	},
	GAMEPAD_THREE{
		public int value() {
			return 3;
		}
	},
	GAMEPAD_FOUR{
		public int value() {
			return 4;
		}
	};
	
	public abstract int value();

}
