/*
 * Lists the places a profile can be opened from, each with a fixed int code that OtherProfileFrom
 * parcels and maps back.
 */
package com.fenrara.entity;

public enum From {

	Def(-1),
	FenraRa(1),
	MyPhoto(2),
	MyAttention(3),
	MyRequest(4),
	NewRequest(5),
	BeAbandoned(6),
	Abandoned(7),
	
	Chating(8);
	
	private int value = 0;  
    private From(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
	

}
