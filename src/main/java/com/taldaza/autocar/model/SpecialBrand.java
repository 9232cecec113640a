/*
 * One brand entry of the special-offer home, all fields strings.
 */
package com.taldaza.autocar.model;

public class SpecialBrand {
	public String id, text, createTime, brandId, logo, cname;
}
