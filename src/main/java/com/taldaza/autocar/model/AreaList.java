/*
 * Two parallel string lists, codes and names, empty until filled.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class AreaList extends ApiResult {
	public ArrayList<String> codes = new ArrayList<String>();
	public ArrayList<String> names = new ArrayList<String>();
}
