/*
 * A named group of CarInfo rows; OverviewAdapter lists only the first.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class CarGroup {
	public String name;
	public ArrayList<CarInfo> cars = new ArrayList<CarInfo>();
}
