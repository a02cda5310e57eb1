/*
 * Holds the properties of one input device: bus, vendor, product, version, name, physical path,
 * handlers and capability fields. Every field starts at a sentinel (-1, the string "null" or
 * "unknown"), so a reader can tell a value that was never set. Nearly all setters are protected,
 * so values are filled from this package or a subclass, while the getters are public. setHandlers
 * also derives EventId, getDescriptor builds a vendor/product key, and toString dumps every field.
 */
package com.xj.gamesir.sdk.bluetooth;

import java.util.Arrays;

public class DeviceInfo {
	private int Bus = -1;// 总线
	private int Vendor = -1;// 设备厂商信息
	private int Product = -1;// 产品信息
	private int Version = -1;// 版本信息
	/**
	 * The default is the four-letter string "null", not a null reference, so getName gives
	 * non-null text until a caller sets null.
	 */
	private String Name = "null";// 设备名字
	private String Phys = "null";// 蓝牙地址，驱动名字
	private String deviceType = "unknown";// 设备类型
	private int DeviceId = -1;
	private String Uniq = "null";// 唯一编号
	/**
	 * Stays null until setHandlers is called.
	 */
	private String[] Handlers;// 句柄
	private int EventId = -1;
	private int PROP = -1;
	private String EV = "null";
	private String[] KEY;// 按键数组
	private int REL = -1;
	private String[] ABS = null;// 方向轴
	private int MSC = -1;
	private int LED = -1;
	private boolean ishcidev = false;
	/**
	 * Defaults to 1, unlike the -1 sentinel of the other int fields.
	 */
	private int Num = 1;
	

	public DeviceInfo() {
		super();
	}

	public int getBus() {
		return Bus;
	}

	protected void setBus(int bus) {
		Bus = bus;
	}

	public int getVendor() {
		return Vendor;
	}

	protected void setVendor(int vendor) {
		Vendor = vendor;
	}

	public int getProduct() {
		return Product;
	}

	protected void setProduct(int product) {
		Product = product;
	}

	public int getVersion() {
		return Version;
	}

	protected void setVersion(int version) {
		Version = version;
	}

	public String getName() {
		return Name;
	}

	protected void setName(String name) {
		Name = name;
	}

	public String getPhys() {
		return Phys;
	}

	protected void setPhys(String phys) {
		Phys = phys;
	}

	public String getDeviceType() {
		return deviceType;
	}

	protected void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceId() {
		return DeviceId;
	}

	protected void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}

	public String getUniq() {
		return Uniq;
	}

	protected void setUniq(String uniq) {
		Uniq = uniq;
	}

	public String[] getHandlers() {
		return Handlers;
	}

	/**
	 * Setting handlers is the only path that fills EventId; a null array throws
	 * NullPointerException in setEventId's loop.
	 */
	protected void setHandlers(String[] handlers) {
		Handlers = handlers;
		setEventId(Handlers);
	}

	public int getEventId() {
		return EventId;
	}

	/**
	 * Each handler containing "event" is parsed from offset 5, the length of "event", so "event3"
	 * gives 3. A later match overwrites an earlier one, and with no match EventId keeps its
	 * previous value.
	 */
	protected void setEventId(String[] Handlers) {
		for (String s : Handlers) {
			int index = s.indexOf("event");
			if (index != -1) {
				EventId = Integer.valueOf(s.substring(5));
			}
		}
	}

	public int getPROP() {
		return PROP;
	}

	protected void setPROP(int pROP) {
		PROP = pROP;
	}

	public String getEV() {
		return EV;
	}

	protected void setEV(String eV) {
		EV = eV;
	}

	public String[] getKEY() {
		return KEY;
	}

	protected void setKEY(String[] kEY) {
		KEY = kEY;
	}

	public int getREL() {
		return REL;
	}

	protected void setREL(int rEL) {
		REL = rEL;
	}

	public String[] getABS() {
		return ABS;
	}

	protected void setABS(String[] aBS) {
		ABS = aBS;
	}

	public int getMSC() {
		return MSC;
	}

	protected void setMSC(int mSC) {
		MSC = mSC;
	}

	public int getLED() {
		return LED;
	}

	protected void setLED(int lED) {
		LED = lED;
	}


	/**
	 * Hex without padding: Vendor 4660 and Product 171 give "Vendor_1234_Product_ab"; an unset -1
	 * gives "ffffffff".
	 */
	public String getDescriptor() {
		return "Vendor_" + Integer.toHexString(Vendor).toLowerCase() + "_" + "Product_" + Integer.toHexString(Product).toLowerCase();
	}
	
  /**
   * Public, unlike the other setters.
   */
  public void setishcidev(boolean ishcidev) {
    this.ishcidev = ishcidev;
  }

  public boolean getishcidev() {
    return ishcidev;
  }

  public int getNum() {
    return Num;
  }

  protected void setNum(int num) {
    this.Num = num;
  }
  
  /**
   * Arrays.toString prints "null" for an unset array instead of throwing.
   */
  @Override
  public String toString() {
    return "DeviceInfo [Bus=" + Bus + ", Vendor=" + Vendor + ", Product="
        + Product + ", Version=" + Version + ", Name=" + Name + ", Phys="
        + Phys + ", DeviceType=" + deviceType + ", DeviceId=" + DeviceId
        + ", Uniq=" + Uniq + ", Handlers=" + Arrays.toString(Handlers)
        + ", EventId=" + EventId + ", PROP=" + PROP + ", EV=" + EV + ", KEY="
        + Arrays.toString(KEY) + ", REL=" + REL + ", ABS="
        + Arrays.toString(ABS) + ", MSC=" + MSC + ", LED=" + LED
        + ", ishcidev=" + ishcidev + ", Num=" + Num
        + "]";
  }

}
