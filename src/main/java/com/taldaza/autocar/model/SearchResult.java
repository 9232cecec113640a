package com.taldaza.autocar.model;

import java.util.ArrayList;

public class SearchResult extends ApiResult {
	public ArrayList<CarItem2> cars = new ArrayList<CarItem2>();
	public int total, pageCount;
}
