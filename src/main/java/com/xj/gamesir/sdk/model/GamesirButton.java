/*
 * Each button's value() is a distinct single bit, from 1 << 0 through 1 << 17, so any set of held
 * buttons fits in one int mask. CodeReceiverHelper ORs these bits into per-player masks and looks
 * up combinations by mask. For example, A plus B is 16 | 32 = 48.
 */
package com.xj.gamesir.sdk.model;

/**
 * The pad's buttons; each value() is one bit of its own, as button masks OR them together.
 */
public enum GamesirButton {
	
	BUTTON_UP{
		public int value() {
			return 1 << 0;
		}
	},
	BUTTON_DOWN{
		public int value() {
			return 1 << 1;
		}
	},
	BUTTON_LEFT{
		public int value() {
			return 1 << 2;
		}
	},
	BUTTON_RIGHT{
		public int value() {
			return 1 << 3;
		}
	},
	BUTTON_A{
		public int value() {
			return 1 << 4;
		}
	},
	BUTTON_B{
		public int value() {
			return 1 << 5;
		}
	},
	BUTTON_C{
		public int value() {
			return 1 << 6;
		}
	},
	BUTTON_X{
		public int value() {
			return 1 << 7;
		}
	},
	BUTTON_Y{
		public int value() {
			return 1 << 8;
		}
	},
	BUTTON_Z{
		public int value() {
			return 1 << 9;
		}
	},
	BUTTON_L1{
		public int value() {
			return 1 << 10;
		}
	},
	BUTTON_L2{
		public int value() {
			return 1 << 11;
		}
	},
	BUTTON_R1{
		public int value() {
			return 1 << 12;
		}
	},
	BUTTON_R2{
		public int value() {
			return 1 << 13;
		}
	},
	BUTTON_THUMBL{
		public int value() {
			return 1 << 14;
		}
	},
	BUTTON_THUMBR{
		public int value() {
			return 1 << 15;
		}
	},
	BUTTON_START{
		public int value() {
			return 1 << 16;
		}
	},
	BUTTON_SELECT{
		public int value() {
			return 1 << 17;
		}
	};
	
	/**
	 * A new constant needs a bit that no other constant uses.
	 */
	public abstract int value();

}
