/*
 * Process-wide singleton holding one width and height pair, set through setSize.
 */
package com.taldaza.autocar.service;

public class Dimensions {

	public static Dimensions INSTANCE = new Dimensions();
	public int width,height;
	
	private Dimensions(){
	
	}
	
	public void setSize(int w, int h){
		this.width = w;
		this.height = h;
	}
}
