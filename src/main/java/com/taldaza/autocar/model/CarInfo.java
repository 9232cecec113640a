/*
 * One car of a group; OverviewAdapter shows its name, guidePrice and price.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;

public class CarInfo implements Serializable {
	public String brandId, subId, name, carId, price, merchantPriceOutdoor, productStatus, engine, qigang, marketDate,
			avePrice, gearbox, oilUseGovComposite, engineType, guidePrice, year;
	public String driveType;
}
