/*
 * One serializable special-offer entry with original and current price strings.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;

public class SpecialItem implements Serializable {
	public String subId, imageUrl, name, originalPrice, currentPrice, intro, id;
}
