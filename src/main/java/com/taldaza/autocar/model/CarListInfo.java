/*
 * Groups of cars; OverviewAdapter reads only the first, which must then exist.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class CarListInfo extends ApiResult {
	public ArrayList<CarGroup> groups = new ArrayList<CarGroup>();
}
