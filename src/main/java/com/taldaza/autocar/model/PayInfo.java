/*
 * A serializable description with an integer price, listed by ScoreListResult.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;

public class PayInfo implements Serializable {
	public String description;
	public int price;
}
