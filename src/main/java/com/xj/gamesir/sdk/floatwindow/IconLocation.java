/*
 * Typed names for the eight icon positions. Each constant's value() returns the matching int code
 * from FloatWindowConfig, in the same top-left to bottom-right order, so the result can be stored
 * in FloatWindowConfig.ICON_LOCATION or passed to setWindowParamsXY.
 */
package com.xj.gamesir.sdk.floatwindow;

public enum IconLocation {
	
	TOP_LEFT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_TOP_LEFT;
		}
	},
	TOP_CENTER{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_TOP_CENTER;
		}
	},
	TOP_RIGHT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_TOP_RIGHT;
		}
	},
	CENTER_LEFT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_CENTER_LEFT;
		}
	},
	CENTER_RIGHT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_CENTER_RIGHT;
		}
	},
	BOTTOM_LEFT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_BOTTOM_LEFT;
		}
	},
	BOTTOM_CENTER{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_BOTTOM_CENTER;
		}
	},
	BOTTOM_RIGHT{
		public int value() {
			return FloatWindowConfig.ICON_LOCATION_BOTTOM_RIGHT;
		}
	};
	
	public abstract int value();

}
