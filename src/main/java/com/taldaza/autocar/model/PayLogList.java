/*
 * A page of PayLogItem rows with totals kept as strings.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class PayLogList extends ApiResult {
	public String total, pageTotal;
	public ArrayList<PayLogItem> items = new ArrayList<PayLogItem>();
}
