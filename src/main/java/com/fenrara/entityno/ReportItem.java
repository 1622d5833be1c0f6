/*
 * One selectable report option: type and name have no setters in this class, and check(boolean)
 * sets the flag that isCheck returns.
 */
package com.fenrara.entityno;

public class ReportItem {

	private String type;
	private String name;
	private boolean check;
	public String getType() {
		return type;
	}
	
	public boolean isCheck() {
		return check;
	}

	public void check(boolean check) {
		this.check = check;
	}

	public String getName() {
		return name;
	}
	
	
}
