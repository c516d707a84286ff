/*
 * Mutable record for one discovered robot; equals treats two beans as equal only when their ip
 * strings match, and is false when the other bean's ip is null.
 */
package com.dalmelia.apdemo.braind.Beans;

public class RobotBean {

	public String ip;
	public int status;
	public String version;
	public String name;
	public boolean isSelected;
	public int type;

	public RobotBean(String ip, int status, String ver, String name, int type) {
		this.ip = ip;
		this.status = status;
		this.version = ver;
		this.name = name;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof RobotBean) {
			return ((RobotBean) o).ip == null ? false : ((RobotBean)o).ip.equals(ip);
		}
		return false;
	}
}
