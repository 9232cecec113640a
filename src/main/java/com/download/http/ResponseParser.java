/*
 * Turns one JSON response text into a model object chosen by a numeric request type and hands it
 * to a TaskListener. The constructor parses the text into root, and parse() then fires onStart and
 * onComplete, runs the one private parser that matches type, and delivers the output through
 * onResult, or calls onParseError when root is null. Most parsers follow the same pattern: they
 * read status and msg first and fill the payload only when status is 0. After the switch, parse()
 * copies status and msg into code and message for any result that is an ApiResult. Each instance
 * serves a single response, because root, type and result are fields that parse() reads and
 * writes.
 */
package com.download.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldaza.autocar.model.AgreementResult;
import com.taldaza.autocar.model.ApiResponse;
import com.taldaza.autocar.model.AccountResult;
import com.taldaza.autocar.model.ApiResult;
import com.taldaza.autocar.model.AreaList;
import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.model.CarFilterData.CarModel;
import com.taldaza.autocar.model.CarFilterData.FilterOption;
import com.taldaza.autocar.model.CarGroup;
import com.taldaza.autocar.model.CarInfo;
import com.taldaza.autocar.model.CarItem;
import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.model.CarListInfo;
import com.taldaza.autocar.model.CarListResponse;
import com.taldaza.autocar.model.CarSubInfo;
import com.taldaza.autocar.model.ExchangeResult;
import com.taldaza.autocar.model.FindResult;
import com.taldaza.autocar.model.FindResult.FindSubItem;
import com.taldaza.autocar.model.GiftInfo;
import com.taldaza.autocar.model.GiftInfo.GiftTimeSlot;
import com.taldaza.autocar.model.GiftItem;
import com.taldaza.autocar.model.GiftListResult;
import com.taldaza.autocar.model.NewsItem;
import com.taldaza.autocar.model.OrderInfo;
import com.taldaza.autocar.model.OrderDetail;
import com.taldaza.autocar.model.OrderListResult;
import com.taldaza.autocar.model.PayCheckResult;
import com.taldaza.autocar.model.PayInfo;
import com.taldaza.autocar.model.PayLogItem;
import com.taldaza.autocar.model.PayLogList;
import com.taldaza.autocar.model.PayOrder;
import com.taldaza.autocar.model.PictureListData;
import com.taldaza.autocar.model.ScoreListResult;
import com.taldaza.autocar.model.SearchResult;
import com.taldaza.autocar.model.Session;
import com.taldaza.autocar.model.ShopListResult;
import com.taldaza.autocar.model.ShopListResult.ShopItem;
import com.taldaza.autocar.model.SpecialBrand;
import com.taldaza.autocar.model.SpecialItem;
import com.taldaza.autocar.model.SpecialListResult;
import com.taldaza.autocar.model.SpecialHomeResult;
import com.taldaza.autocar.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ResponseParser {
	/**
	 * Parsed tree of the response text, set once in the constructor and read by whichever parser
	 * the switch picks; it is public, so other code can inspect the raw fields as well.
	 */
	public JSONObject root;
	/**
	 * May be null. Every callback site checks it first, so a parser built without a listener still
	 * parses but reports nothing.
	 */
	private TaskListener listener;
	private String json;
	/**
	 * Chooses the parser in parse() and is echoed back in both onResult and onParseError, so one
	 * listener can tell apart responses to different requests.
	 */
	private int type = 0;
	/**
	 * Holds the parser's output between the switch and notifyResult. It is never reset inside
	 * parse(), so for a type the switch does not handle it keeps its initial null.
	 */
	private Object result;

	/**
	 * Parses eagerly, so the cost of parsing and any failure of the cast below happen at
	 * construction, before parse() runs or any listener callback fires.
	 */
	public ResponseParser(String json, int type, TaskListener listener) {
		this.json = json;
		this.type = type;
		this.listener = listener;
		// The cast requires the top level of the text to be a JSON object. A null parse result
		// leaves root null, which parse() later reports through onParseError.
		root = (JSONObject) JSON.parse(this.json);
	}

	// Orders filter options by key, ignoring case
	public class KeyComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			// Only lhs is type-checked, and rhs is assumed to be a FilterOption as well, which
			// holds for the prices and carStyles lists sorted in parseCarFilter. Keys compare as
			// text, so "10", "2" and "5" stay in that order rather than numeric order.
			if (lhs instanceof FilterOption) {
				String l = ((FilterOption) (lhs)).key;
				String r = ((FilterOption) (rhs)).key;
				return l.compareToIgnoreCase(r);
			}

			// Any other element type counts as equal. Collections.sort is stable, so such elements
			// keep their original relative order.
			return 0;
		}
	}

	/**
	 * Passes the parsed object and its type to onResult; does nothing when there is no listener.
	 */
	public void notifyResult() {
		if (listener != null) {
			listener.onResult(result, type);
		}
	}

	/**
	 * Passes only the type and no message or cause. parse() calls this when root is null, and the
	 * listener cannot tell that case apart by anything other than the callback itself.
	 */
	public void notifyError() {
		if (listener != null) {
			listener.onParseError(type);
		}
	}

	/**
	 * onStart and onComplete both fire before any parsing, so onComplete does not mean the result
	 * is ready. The result arrives afterwards through onResult, or through onParseError when the text
	 * did not parse to an object.
	 */
	public void parse() {
		if (listener != null) {
			listener.onStart();
		}

		if (listener != null) {
			listener.onComplete();
		}

		// This is the only path to onParseError. Every non-null root ends in notifyResult, even
		// when the server status reports a failure, so listeners must check status or code on the
		// result themselves.
		if (root == null) {
			notifyError();
		} else {
			// Nothing catches exceptions thrown by the parsers; if one throws, neither onResult nor
			// onParseError is called for this response. Status is read with getIntValue, which gives
			// 0 when the key is absent, so a response without status counts as success.
			switch (type) {
			// Each case maps one request type to one parser. Types 6 and anything above 40 fall to
			// default, and several status-only requests share parseStatus.
			case 1:
				result = parseCarFilter(root);
				break;
			case 2:
				result = parseCarList(root);
				break;
			case 3:
				result = parseCarDetail(root);
				break;
			case 4:
				result = parseGroupedCars(root);
				break;
			case 5:
				result = parseCarMaps(root);
				break;
			case 7:
				result = parseSeriesList(root);
				break;
			case 8:
				result = parsePhotoList(root);
				break;
			case 9:
				result = parseVerifyCode(root);
				break;
			case 10:
				result = parseVerifyCodeNum(root);
				break;
			case 11:
				result = parseMobileUid(root);
				break;
			case 12:
				result = parseSimpleResult(root);
				break;
			case 13:
				result = parseLoginResult(root);
				break;
			case 14:
				result = parseUserProfile(root);
				break;
			// Types 15, 16, 31 and 38 all give a bare ApiResult with only status and msg filled,
			// so a listener must use the echoed type to know which request succeeded.
			case 15:
				result = parseStatus(root);
				break;
			case 16:
				result = parseStatus(root);
				break;
			case 17:
				result = parseCityList(root);
				break;
			case 18:
				result = parseSpecialBrands(root);
				break;
			case 19:
				result = parseCarBriefList(root);
				break;
			case 20:
				result = parseCarSummaryList(root);
				break;
			case 21:
				result = parseIdPageList(root);
				break;
			case 22:
				result = parseStatusOnly(root);
				break;
			case 23:
				result = parseCarInfo(root);
				break;
			case 24:
				result = parseAmount(root);
				break;
			case 25:
				result = parseShopList(root);
				break;
			case 26:
				result = parseGiftTypes(root);
				break;
			case 27:
				result = parseGiftList(root);
				break;
			case 28:
				result = parseGiftDetail(root);
				break;
			case 29:
				result = parseOrderId(root);
				break;
			case 30:
				result = parseGiftHome(root);
				break;
			case 31:
				result = parseStatus(root);
				break;
			case 32:
				result = parseRechargeRecord(root);
				break;
			case 33:
				result = parsePayNotify(root);
				break;
			case 34:
				result = parseGiftOrderLists(root);
				break;
			case 35:
				result = parsePriceList(root);
				break;
			case 36:
				result = parseGiftOrder(root);
				break;
			case 37:
				result = parsePagedIds(root);
				break;
			case 38:
				result = parseStatus(root);
				break;
			case 39:
				result = parseContent(root);
				break;
			case 40:
				result = parseErrorMessage(root);
				break;
			// For unlisted types result keeps whatever it already held, which is null on the first
			// call, and notifyResult below still fires with it.
			default:
				break;
			}

			// This runs after the parser, so code and message reflect any msg the parser replaced,
			// such as the nested error text taken from data.data in the account parsers. Results
			// of parseCarList (a list), parseErrorMessage (a String or null) and unhandled types
			// are not ApiResult instances and are passed on as they are.
			if (result instanceof ApiResult) {
				((ApiResult) result).code = ((ApiResult) result).status;
				((ApiResult) result).message = ((ApiResult) result).msg;
			}

			// 返回结果
			notifyResult();
		}
	}

	/**
	 * Reads a paged list of payment log rows. On success, data must be an object holding total,
	 * pagetotal and a data array, because none of them is null-checked. Total and pageTotal are
	 * kept as strings, not numbers.
	 */
	private Object parsePagedIds(JSONObject jsonObject) {
	    PayLogList result = new PayLogList();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        result.total = data.getString("total");
	        result.pageTotal = data.getString("pagetotal");

	        JSONArray dataList = data.getJSONArray("data");

	        for (int i = 0; i < dataList.size(); i++) {
	            JSONObject temp = dataList.getJSONObject(i);

	            PayLogItem item = new PayLogItem();
	            item.orderId = temp.getString("rid");
	            item.amount = temp.getString("total_fee");
	            item.chargeType = temp.getString("chargetype");
	            item.time = temp.getString("createtime");
	            item.points = temp.getString("amount");
	            String t = temp.getString("notify");

	            // Notify becomes a flag in which only the exact lowercase "y" gives 1. "Y", "n",
	            // an empty string or a missing key all give 0.
	            if (!TextUtils.isEmpty(t) && "y".equals(t)) {
	                item.notified = 1;
	            } else {
	                item.notified = 0;
	            }

	            result.items.add(item);
	        }
	    }

	    return result;
    }

	/**
	 * Fills one gift order from data, which must be present when status is 0. Several keys are
	 * renamed on the way: pay_num goes to points, create_time to exchangeTime, order_day to
	 * checkInTime and cover_url to imageUrl.
	 */
	private Object parseGiftOrder(JSONObject jsonObject) {
	    OrderDetail result = new OrderDetail();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");
	        result.id = data.getString("id");
	        result.orderId = data.getString("order_id");
	        result.giftId = data.getString("gift_id");
	        result.userId = data.getString("user_id");
	        result.points = data.getString("pay_num");
	        result.buyNum = data.getString("buy_num");
	        result.orderStatus = data.getString("order_status");
	        result.exchangeTime = data.getString("create_time");
	        result.giftTypeId = data.getString("gift_type_id");
	        result.useStartTime = data.getString("use_start_time");
	        result.useEndTime = data.getString("use_end_time");
	        result.checkInTime = data.getString("order_day");
	        result.name = data.getString("gift_name");
	        result.needPay = data.getString("need_pay");
	        result.startTime = data.getString("start_time");
	        result.endTime = data.getString("end_time");
	        result.imageUrl = data.getString("cover_url");
	        result.allDay = data.getString("all_day");
	        result.isTime = data.getString("is_time");
	        result.statusText = data.getString("order_status_msg");
	        result.description = data.getString("desc");
	    }

	    return result;
    }

	/**
	 * Builds the list of purchasable price options. A data value that is not an array, for example
	 * an object or null, leaves items empty while status still reports success.
	 */
	private Object parsePriceList(JSONObject jsonObject) {
	    ScoreListResult result = new ScoreListResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) o;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                JSONObject temp = jsonArray.getJSONObject(i);

	                PayInfo info = new PayInfo();

	                info.description = temp.getString("desc");

	                // getIntValue gives 0 for a missing price, so an entry without a price appears
	                // as a zero-priced option rather than being skipped.
	                info.price = temp.getIntValue("price");

	                result.items.add(info);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Reads the outcome of a payment check. Unlike parsePagedIds, notify is kept as the raw server
	 * string and is not turned into a flag, so callers compare it themselves.
	 */
	private Object parsePayNotify(JSONObject jsonObject) {
	    PayCheckResult result = new PayCheckResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");
	        result.points = data.getString("amount");
	        result.chargeType = data.getString("chargetype");
	        result.payTime = data.getString("notifytime");
	        result.notify = data.getString("notify");
	        result.amount = data.getString("total_fee");
	        result.uid = data.getString("uid");
	        result.orderNo = data.getString("rid");
	    }

	    return result;
    }

	/**
	 * Splits gift orders into unusedOrders from no_use and usedOrders from use. Both arrays are
	 * optional, and a missing or non-array one leaves its list empty. The data object itself must
	 * be present on success.
	 */
	private Object parseGiftOrderLists(JSONObject jsonObject) {
	    OrderListResult result = new OrderListResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        Object temp = data.get("no_use");

	        if (temp instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) temp;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                JSONObject item = jsonArray.getJSONObject(i);
	                OrderInfo gift = new OrderInfo();
	                gift.id = item.getString("id");
	                gift.orderId = item.getString("order_id");
	                gift.giftId = item.getString("gift_id");
	                gift.userId = item.getString("user_id");
	                gift.payNum = item.getString("pay_num");
	                gift.buyNum = item.getString("buy_num");
	                gift.status = item.getString("order_status");
	                gift.createTime = item.getString("create_time");
	                gift.giftTypeId = item.getString("gift_type_id");
	                gift.useStartTime = item.getString("use_start_time");
	                gift.useEndTime = item.getString("use_end_time");
	                gift.orderDay = item.getString("order_day");
	                gift.giftName = item.getString("gift_name");
	                gift.needPay = item.getString("need_pay");
	                gift.startTime = item.getString("start_time");
	                gift.endTime = item.getString("end_time");
	                gift.coverUrl = item.getString("cover_url");
	                gift.allDay = item.getString("all_day");
	                gift.isTime = item.getString("is_time");
	                gift.statusText = item.getString("order_status_msg");
	                result.unusedOrders.add(gift);
	            }
	        }

	        // temp is reused for the second key. The two loops map the same twenty keys to the
	        // same fields, so a field added to OrderInfo must be added to both loops.
	        temp = data.get("use");

	        if (temp instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) temp;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                JSONObject item = jsonArray.getJSONObject(i);
	                OrderInfo gift = new OrderInfo();
	                gift.id = item.getString("id");
	                gift.orderId = item.getString("order_id");
	                gift.giftId = item.getString("gift_id");
	                gift.userId = item.getString("user_id");
	                gift.payNum = item.getString("pay_num");
	                gift.buyNum = item.getString("buy_num");
	                gift.status = item.getString("order_status");
	                gift.createTime = item.getString("create_time");
	                gift.giftTypeId = item.getString("gift_type_id");
	                gift.useStartTime = item.getString("use_start_time");
	                gift.useEndTime = item.getString("use_end_time");
	                gift.orderDay = item.getString("order_day");
	                gift.giftName = item.getString("gift_name");
	                gift.needPay = item.getString("need_pay");
	                gift.startTime = item.getString("start_time");
	                gift.endTime = item.getString("end_time");
	                gift.coverUrl = item.getString("cover_url");
	                gift.allDay = item.getString("all_day");
	                gift.isTime = item.getString("is_time");
	                gift.statusText = item.getString("order_status_msg");
	                result.usedOrders.add(gift);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Reads the order created for a recharge request. Here rid becomes orderId, while amount and
	 * total_fee stay separate strings.
	 */
	private Object parseRechargeRecord(JSONObject jsonObject) {
	    PayOrder result = new PayOrder();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");
	        result.amount = data.getString("amount");
	        result.totalFee = data.getString("total_fee");
	        result.uid = data.getString("uid");
	        result.orderId = data.getString("rid");
	    }

	    return result;
    }

	/**
	 * Reads a page of image addresses. Each element of data.list is a plain string stored in
	 * img640, so the other image fields of NewsItem stay unset.
	 */
	private Object parseGiftHome(JSONObject jsonObject) {
	    PictureListData result = new PictureListData();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        Object list = data.get("list");

	        if (list instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) list;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                NewsItem item = new NewsItem();
	                // getString on an array element converts non-string values to text, so numbers
	                // or nested objects in list become their string form.
	                item.img640 = jsonArray.getString(i);
	                result.items.add(item);
	            }
	        }

	        // On success pageInfo is required alongside data. Total and totalPages come from
	        // getIntValue and are 0 when their keys are missing.
	        JSONObject pageInfo = data.getJSONObject("pageInfo");
	        result.total = pageInfo.getIntValue("total");
	        result.totalPages = pageInfo.getIntValue("max_page");
	    }

	    return result;
    }

	/**
	 * Extracts the id of a new exchange order, which the server may send in either of two places.
	 */
	private Object parseOrderId(JSONObject jsonObject) {
	    ExchangeResult result = new ExchangeResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        // When data is an object, order_id is read from inside it. Otherwise, for example when
	        // data is an array, a string or missing, order_id is read from the top level of the
	        // response.
	        Object temp = jsonObject.get("data");

	        if (temp instanceof JSONObject) {
	            JSONObject data = (JSONObject) temp;
	            result.orderId = data.getString("order_id");
	        } else {
	            result.orderId = jsonObject.getString("order_id");
	        }
	    }

	    return result;
    }

	/**
	 * Builds a gift's detail in three stages: the info object, then the all_day and is_time flags
	 * from data, then bookable time slots from gift_day. Each stage is guarded by an instanceof
	 * check, so a missing part leaves only its own fields unset.
	 */
	private Object parseGiftDetail(JSONObject jsonObject) {
	    GiftInfo gift = new GiftInfo();

	    gift.status = jsonObject.getIntValue("status");
	    gift.msg = jsonObject.getString("msg");

	    if (gift.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONObject) {
	            JSONObject data = (JSONObject) o;

	            o = data.get("info");

	            if ((o instanceof JSONObject)) {
	                JSONObject info = (JSONObject) o;

	                gift.id = info.getString("id");
	                gift.giftTypeId = info.getString("gift_type_id");
	                gift.name = info.getString("name");
	                gift.startTime = info.getString("start_time");
	                gift.endTime = info.getString("end_time");
	                gift.totalNum = info.getString("total_num");
	                gift.maxCount = info.getString("limit_num");
	                gift.description = info.getString("desc");
	                gift.needPay = info.getString("need_pay");
	                gift.createTime = info.getString("create_time");
	                gift.isHot = info.getString("is_hot");
	                gift.imageUrl = info.getString("cover_url");
	                gift.price = info.getString("price");
	                // image_total is read as an int, so it becomes 0 when missing, while the other
	                // info fields stay null.
	                gift.pictureCount = info.getIntValue("image_total");
	                gift.isTime = info.getString("is_time");
	            }

	            // all_day is stored in requireDate. The order of the next line matters: is_time
	            // from data overwrites the value just read from info, even when data has no
	            // is_time and the result is null.
	            gift.requireDate = data.getString("all_day");
	            gift.isTime = data.getString("is_time");

	            o = data.get("gift_day");

	            if (o instanceof JSONArray) {
	                JSONArray jsonArray = (JSONArray) o;

	                for (int i = 0; i < jsonArray.size(); i++) {
	                    JSONObject item = jsonArray.getJSONObject(i);
	                    String day = item.getString("day");

	                    // Each gift_day entry must carry a time array. An empty one adds no slots
	                    // and leaves that day out of reqDates.
	                    JSONArray timeList = item.getJSONArray("time");

	                    // Each slot records its day, so timeSlots stays one flat list across all
	                    // days and callers group it by day themselves.
	                    if (timeList.size() > 0) {
	                        for (int j = 0; j < timeList.size(); j++) {
	                            JSONObject temp = timeList.getJSONObject(j);
	                            GiftTimeSlot timeSlot = gift.new GiftTimeSlot();
	                            timeSlot.startTime = temp.getString("start_time");
	                            timeSlot.endTime = temp.getString("end_time");
	                            timeSlot.lastNum = temp.getString("last_num");
	                            timeSlot.day = day;
	                            gift.timeSlots.add(timeSlot);

	                            // A day is available once any of its slots has places left
	                            if (!TextUtils.isEmpty(timeSlot.lastNum)
	                                    && !"0".equals(timeSlot.lastNum)) {
	                                // Repeated puts for the same day are harmless. For example,
	                                // slots on one day with last_num "0" and "3" give true from
	                                // the second slot. A day whose slots all read "0" is absent
	                                // from reqDates rather than mapped to false.
	                                gift.reqDates.put(day, true);
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    }

	    return gift;
    }

	/**
	 * Reads a flat list of gifts with id, type id, name and cover image. A non-array data leaves
	 * items empty.
	 */
	private Object parseGiftList(JSONObject jsonObject) {
	    GiftListResult result = new GiftListResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONArray) {
	            JSONArray jsonData = (JSONArray) o;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject temp = jsonData.getJSONObject(i);
	                GiftItem item = new GiftItem();

	                item.giftId = temp.getString("gift_id");
	                item.giftTypeId = temp.getString("gift_type_id");
	                item.name = temp.getString("name");
	                item.imageUrl = temp.getString("cover_url");
	                result.items.add(item);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Fills two independent lists from the data object: hot gifts into gifts and gift categories
	 * into subItems. Either array may be missing without affecting the other.
	 */
	private Object parseGiftTypes(JSONObject jsonObject) {
	    FindResult result = new FindResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONObject) {
	            JSONObject data = (JSONObject) o;

	            Object temp = data.get("hot");

	            if (temp instanceof JSONArray) {
	                JSONArray jsonArray = (JSONArray) temp;

	                for (int i = 0; i < jsonArray.size(); i++) {
	                    JSONObject item = jsonArray.getJSONObject(i);
	                    GiftItem gift = new GiftItem();

	                    gift.giftId = item.getString("gift_id");
	                    gift.giftTypeId = item.getString("gift_type_id");
	                    gift.name = item.getString("name");
	                    gift.imageUrl = item.getString("cover_url");
	                    result.gifts.add(gift);
	                }
	            }

	            temp = data.get("gift_type");

	            if (temp instanceof JSONArray) {
	                JSONArray jsonArray = (JSONArray) temp;

	                for (int i = 0; i < jsonArray.size(); i++) {
	                    JSONObject item = jsonArray.getJSONObject(i);
	                    // FindSubItem is an inner class, so each instance is created through the
	                    // result that owns it.
	                    FindSubItem giftType = result.new FindSubItem();

	                    giftType.id = item.getString("gift_type_id");
	                    giftType.title = item.getString("name");
	                    giftType.createTime = item.getString("create_time");
	                    giftType.isTime = item.getString("is_time");
	                    giftType.imageUrl = item.getString("image_url");
	                    result.subItems.add(giftType);
	                }
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Reads the list of shops. The address key is stored in the area field, and a data value that
	 * is not an array gives an empty shops list.
	 */
	private Object parseShopList(JSONObject jsonObject) {
	    ShopListResult result = new ShopListResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONArray) {
	            JSONArray jsonData = (JSONArray) o;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject shop = jsonData.getJSONObject(i);

	                ShopItem shopItem = result.new ShopItem();
	                shopItem.name = shop.getString("shop_name");
	                shopItem.shopId = shop.getString("shop_id");
	                shopItem.area = shop.getString("address");
	                shopItem.phone = shop.getString("phone");

	                result.shops.add(shopItem);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Reads a single amount string from data, for example a balance. amount stays unset when data
	 * is not an object.
	 */
	private Object parseAmount(JSONObject jsonObject) {
	    ApiResponse result = new ApiResponse();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONObject) {
	            JSONObject data = (JSONObject) o;
	            result.amount = data.getString("amount");
	        }
	    }

	    return result;
    }

	/**
	 * Reads one car's full record. The status key inside data is stored in carStatus, separate
	 * from the response-level status that decides whether data is read at all.
	 */
	private Object parseCarInfo(JSONObject jsonObject) {
	    CarDetailInfo result = new CarDetailInfo();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONObject) {
	            JSONObject jsonData = (JSONObject) o;
	            result.id = jsonData.getString("id");
	            result.bid = jsonData.getString("bid");
	            result.subId = jsonData.getString("subid");
	            result.carId = jsonData.getString("car_id");
	            result.carType = jsonData.getString("cartype");
	            result.runNum = jsonData.getString("run_num");
	            result.summary = jsonData.getString("intro");
	            result.description = jsonData.getString("desc");
	            result.carStatus = jsonData.getString("status");
	            result.createTime = jsonData.getString("create_time");
	            result.price = jsonData.getString("price");
	            result.dealerPrice = jsonData.getString("orprice");
	            // focus_img_lists is stored as one string in imageUrl without being split.
	            // stylelist and image_num are likewise kept as raw strings.
	            result.imageUrl = jsonData.getString("focus_img_lists");
	            result.brandName = jsonData.getString("brand_name");
	            result.subName = jsonData.getString("sub_name");
	            result.carName = jsonData.getString("car_name");
	            result.carTypeMsg = jsonData.getString("cartype_msg");
	            result.sId = jsonData.getString("s_id");
	            result.styleList = jsonData.getString("stylelist");
	            result.imageCount = jsonData.getString("image_num");
	        }
	    }

	    return result;
    }

	/**
	 * Produces exactly what parseStatus produces; it is reached through type 22.
	 */
	private Object parseStatusOnly(JSONObject jsonObject) {
	    ApiResult result = new ApiResult();

	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    return result;
    }

	/**
	 * Matches parseGiftHome field for field: string elements of data.list go into img640, and
	 * pageInfo is required on success.
	 */
	private Object parseIdPageList(JSONObject jsonObject) {
	    PictureListData result = new PictureListData();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        Object list = data.get("list");

	        if (list instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) list;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                NewsItem item = new NewsItem();
	                item.img640 = jsonArray.getString(i);
	                result.items.add(item);
	            }
	        }

	        JSONObject pageInfo = data.getJSONObject("pageInfo");
	        result.total = pageInfo.getIntValue("total");
	        result.totalPages = pageInfo.getIntValue("max_page");
	    }

	    return result;
    }

	/**
	 * Maps each car in the data array to a CarItem. s_id becomes id, cartype goes to used and
	 * cartype_msg to tag.
	 */
	private Object parseCarSummaryList(JSONObject jsonObject) {
	    SpecialListResult result = new SpecialListResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONArray) {
	            JSONArray jsonData = (JSONArray) o;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject car = jsonData.getJSONObject(i);
	                CarItem item = new CarItem();
	                item.id = car.getString("s_id");
	                item.name = car.getString("cname");
	                item.originalPrice = car.getString("orprice");
	                item.price = car.getString("price");
	                item.used = car.getString("cartype");
	                item.tag = car.getString("cartype_msg");
	                item.mileage = car.getString("run_num");
	                item.imageUrl = car.getString("focus_img_lists");
	                item.carId = car.getString("car_id");
	                item.intro = car.getString("intro");
	                result.cars.add(item);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Keeps only the name, the image string and subid of each car. The other SeriesItem fields
	 * that parseSeriesList fills stay unset here.
	 */
	private Object parseCarBriefList(JSONObject jsonObject) {
	    SearchResult result = new SearchResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONArray) {
	            JSONArray jsonData = (JSONArray) o;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject car = jsonData.getJSONObject(i);
	                SeriesItem item = new SeriesItem();
	                item.cname = car.getString("cname");
	                item.focusImgLists = car.getString("focus_img_lists");
	                item.subId = car.getString("subid");
	                result.cars.add(item);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Fills brands from special_brand and items from special_sub. Each key is optional, but data
	 * must be present on success.
	 */
	private Object parseSpecialBrands(JSONObject jsonObject) {
	    SpecialHomeResult result = new SpecialHomeResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        Object temp = data.get("special_brand");

	        if (temp instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) temp;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                JSONObject item = jsonArray.getJSONObject(i);
	                SpecialBrand brand = new SpecialBrand();
	                brand.id = item.getString("id");
	                brand.text = item.getString("text");
	                brand.createTime = item.getString("create_time");
	                brand.brandId = item.getString("bid");
	                brand.logo = item.getString("logo");
	                brand.cname = item.getString("cname");
	                result.brands.add(brand);
	            }
	        }

	        temp = data.get("special_sub");

	        if (temp instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) temp;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                JSONObject item = jsonArray.getJSONObject(i);

	                SpecialItem brand = new SpecialItem();
	                brand.subId = item.getString("subid");
	                brand.imageUrl = item.getString("focus_img_lists");
	                brand.name = item.getString("cname");
	                brand.originalPrice = item.getString("orprice");
	                brand.currentPrice = item.getString("price");
	                brand.intro = item.getString("intro");
	                brand.id = item.getString("id");

	                result.items.add(brand);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Accepts two shapes of data and fills codes and names as parallel lists with matching
	 * indexes. Nulls become "", so both lists always grow together.
	 */
	private Object parseCityList(JSONObject jsonObject) {
	    AreaList result = new AreaList();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object o = jsonObject.get("data");

	        if (o instanceof JSONObject) {
	            JSONObject jsonData = (JSONObject) o;

	            // In the object shape, each key is a code and its value is the name. The order
	            // follows the parsed object's key set, not any sort.
	            for (String item : jsonData.keySet()) {
	                String name = jsonData.getString(item);
	                result.codes.add(item == null ? "" : item);
	                result.names.add(name == null ? "" : name);
	            }
	        } else if (o instanceof JSONArray) {
	            JSONArray jsonData = (JSONArray) o;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject city = jsonData.getJSONObject(i);
	                String code = city.getString("city_code");
	                String name = city.getString("name");
	                result.codes.add(code == null ? "" : code);
	                result.names.add(name == null ? "" : name);
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Status-only parser shared by types 15, 16, 31 and 38; any data in the response is ignored.
	 */
	private Object parseStatus(JSONObject jsonObject) {
	    ApiResult result = new ApiResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    return result;
    }

	/**
	 * Reads content from data whenever data is an object, whatever the status, so a failed
	 * response may still carry content.
	 */
	private Object parseContent(JSONObject jsonObject) {
	    AgreementResult result = new AgreementResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    if (data != null) {
	        result.content = data.getString("content");
	    }

	    return result;
    }

	// Returns null on success, otherwise the server's message
	private Object parseErrorMessage(JSONObject jsonObject) {
	    // A missing status reads as 0, so a response with no status also yields null.
	    int status = jsonObject.getIntValue("status");

	    String msg = jsonObject.getString("msg");

	    if (status == 0) {
	        return null;
	    } else {
	        return msg;
	    }
    }

	/**
	 * Fills profile fields whenever data is present, without checking status. score is read as an
	 * int and becomes 0 when missing, while the other fields are strings that stay null.
	 */
	private Object parseUserProfile(JSONObject jsonObject) {
	    UserInfo info = new UserInfo();
	    info.status = jsonObject.getIntValue("status");
	    info.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    if (data != null) {
	        info.nickname = data.getString("nickname");
	        info.sex = data.getString("sex");
	        info.areaId = data.getString("areaid");
	        info.areaName = data.getString("areaname");
	        info.carType = data.getString("cartype");
	        info.subId = data.getString("subid");
	        info.phone = data.getString("mobile");
	        info.headImg = data.getString("headimg");
	        info.shopId = data.getString("shopid");
	        info.addTime = data.getString("addtime");
	        info.score = data.getIntValue("score");
	        info.useStep = data.getString("usestep");
	    }

	    return info;
    }

	/**
	 * data is read before the status check because both branches use it. On success data must be
	 * present, since nickname and the other fields are read without a null check.
	 */
	private Object parseLoginResult(JSONObject jsonObject) {
	    Session session = new Session();
	    session.status = jsonObject.getIntValue("status");
	    session.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    // On failure the nested data.data string, when non-empty, replaces the top-level msg. For
	    // example, msg "fail" with data {"data":"wrong password"} reports "wrong password".
	    if (session.status == 0) {
	        session.nickname = data.getString("nickname");
	        session.uid = data.getString("uid");
	        session.areaId = data.getString("areaid");
	        session.carType = data.getString("cartype");
	    } else {
	        if (data != null) {
	            String error = data.getString("data");

	            if (!TextUtils.isEmpty(error)) {
	                session.msg = error;
	            }
	        }
	    }

	    return session;
    }

	/**
	 * Builds an AccountResult holding only status and msg, used for account requests that return
	 * no payload.
	 */
	private Object parseSimpleResult(JSONObject jsonObject) {
	    AccountResult result = new AccountResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    return result;
    }

	/**
	 * On success mobile and codeid are read only if data is present. On failure a non-empty
	 * data.data replaces msg, as in parseLoginResult.
	 */
	private Object parseVerifyCode(JSONObject jsonObject) {
	    AccountResult response = new AccountResult();
	    response.status = jsonObject.getIntValue("status");
	    response.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    if (response.status == 0) {
	        if (data != null) {
	            response.mobile = data.getString("mobile");
	            response.codeId = data.getString("codeid");
	        }
	    } else {
	        if (data != null) {
	            String err = data.getString("data");

	            if (!TextUtils.isEmpty(err)) {
	                response.msg = err;
	            }
	        }
	    }

	    return response;
    }

	/**
	 * Checks data first and then status, so a missing data leaves status and msg as they are. A
	 * present data fills mobile and codenum on success, or gives the replacement error text on
	 * failure.
	 */
	private Object parseVerifyCodeNum(JSONObject jsonObject) {
	    AccountResult response = new AccountResult();
	    response.status = jsonObject.getIntValue("status");
	    response.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    if (data != null) {
	        if (response.status == 0) {
	            response.mobile = data.getString("mobile");
	            response.codeNum = data.getString("codenum");
	        } else {
	            String err = data.getString("data");

	            if (!TextUtils.isEmpty(err)) {
	                response.msg = err;
	            }
	        }
	    }

	    return response;
    }

	/**
	 * Has the same structure as parseVerifyCodeNum but reads mobile and uid, the user id tied to
	 * the phone number.
	 */
	private Object parseMobileUid(JSONObject jsonObject) {
	    AccountResult response = new AccountResult();
	    response.status = jsonObject.getIntValue("status");
	    response.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    if (data != null) {
	        if (response.status == 0) {
	            response.mobile = data.getString("mobile");
	            response.uid = data.getString("uid");
	        } else {
	            String err = data.getString("data");

	            if (!TextUtils.isEmpty(err)) {
	                response.msg = err;
	            }
	        }
	    }

	    return response;
    }

	/**
	 * Reads data, list and pageInfo without looking at status, so all three must be present even
	 * on a failed response. Each photo keeps its id and four image variants.
	 */
	private Object parsePhotoList(JSONObject jsonObject) {
	    PictureListData result = new PictureListData();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    JSONObject data = jsonObject.getJSONObject("data");

	    JSONArray list = data.getJSONArray("list");

	    for (int i = 0; i < list.size(); i++) {
	        NewsItem picture = new NewsItem();
	        JSONObject temp = list.getJSONObject(i);
	        picture.photoId = temp.getString("photoid");
	        picture.imgSmall = temp.getString("img_small");
	        picture.img640 = temp.getString("img_640");
	        picture.img340 = temp.getString("img_340");
	        picture.imgNoWater = temp.getString("img_nowater");

	        result.items.add(picture);
	    }

	    JSONObject pageInfo = data.getJSONObject("pageInfo");
	    result.total = pageInfo.getIntValue("total");
	    result.totalPages = pageInfo.getIntValue("max_page");

	    return result;
    }

	/**
	 * Reads a page of car series. Unlike parseCarList, the result carries status, msg and paging
	 * totals.
	 */
	private Object parseSeriesList(JSONObject jsonObject) {
	    SearchResult result = new SearchResult();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        Object list = data.get("list");

	        if (list instanceof JSONArray) {
	            JSONArray jsonArray = (JSONArray) list;

	            for (int i = 0; i < jsonArray.size(); i++) {
	                SeriesItem car = new SeriesItem();
	                JSONObject temp = jsonArray.getJSONObject(i);
	                car.subId = temp.getString("subid");
	                car.bid = temp.getString("bid");
	                car.cname = temp.getString("cname");
	                car.clicks = temp.getString("clicks");
	                car.focusImgLists = temp.getString("focus_img_lists");

	                String maxPrice = temp.getString("max_price");
	                String minPrice = temp.getString("min_price");

	                // Concatenates the two prices without checking for empty values. For example,
	                // min_price "10.5" and max_price "20" give "10.5-20万".
	                car.priceRange = minPrice + "-" + maxPrice + "万";
	                result.cars.add(car);
	            }
	        }

	        Object pageInfo = data.get("pageInfo");

	        // pageInfo is optional here; total and pageCount keep their defaults when it is absent
	        // or not an object.
	        if (pageInfo instanceof JSONObject) {
	            JSONObject page = (JSONObject) pageInfo;
	            result.total = page.getIntValue("total");
	            result.pageCount = page.getIntValue("max_page");
	        }
	    }

	    return result;
    }

	/**
	 * Flattens each car into a map of string fields under the server's own keys, so callers read
	 * them by those key names.
	 */
	private Object parseCarMaps(JSONObject jsonObject) {
	    CarListResponse result = new CarListResponse();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        Object data = jsonObject.get("data");

	        if (data instanceof JSONArray) {
	            // This reads the same data array again through a typed getter, after the
	            // instanceof check above has confirmed its type.
	            JSONArray jsonData = jsonObject.getJSONArray("data");
	            int count = 0;

	            for (int i = 0; i < jsonData.size(); i++) {
	                JSONObject map = jsonData.getJSONObject(i);

	                HashMap<String, String> carMap = new HashMap<String, String>();
	                carMap.put("bid", map.getString("bid"));
	                carMap.put("subid", map.getString("subid"));
	                carMap.put("cname", map.getString("cname"));
	                carMap.put("car_id", map.getString("car_id"));
	                String price = map.getString("merchant_price_indoor");

	                // Appends the unit suffix only when the price is non-empty and lacks it.
	                // "12.5" becomes "12.5万", "12.5万" is unchanged, and "" or null stay as they
	                // are.
	                if (!TextUtils.isEmpty(price) && !price.endsWith("万")) {
	                    price += "万";
	                }

	                carMap.put("merchant_price_indoor", price);
	                carMap.put("product_status", map.getString("product_status"));
	                carMap.put("outgas", map.getString("outgas"));
	                carMap.put("qigang", map.getString("qigang"));
	                carMap.put("market_date", map.getString("market_date"));
	                carMap.put("ave_price", map.getString("ave_price"));
	                carMap.put("derailleur_type",
	                        map.getString("derailleur_type"));
	                carMap.put("oil_use_gov_composite",
	                        map.getString("oil_use_gov_composite"));
	                carMap.put("overall_qualitative",
	                        map.getString("overall_qualitative"));
	                carMap.put("oil_use_gov", map.getString("oil_use_gov"));
	                carMap.put("engine_type", map.getString("engine_type"));
	                String guide = map.getString("guide_price");

	                // The guide price uses a null check instead of isEmpty, so an empty
	                // guide_price becomes the bare suffix, while null stays null.
	                if (guide != null && !guide.endsWith("万")) {
	                    guide += "万";
	                }
	                carMap.put("guide_price", guide);

	                carMap.put("year", map.getString("year"));

	                result.items.add(carMap);

	                count++;

	                // count is raised after each add, so the loop stops once the 26th map is in.
	                // result.items never holds more than 26 entries; for example, 40 rows in data
	                // yield 26 maps.
	                if (count > 25) {
	                    break;
	                }
	            }
	        }
	    }

	    return result;
    }

	/**
	 * Builds named groups from data, an array of single-key objects, each mapping a group name to
	 * an array of cars.
	 */
	private Object parseGroupedCars(JSONObject jsonObject) {
	    CarListInfo carListInfo = new CarListInfo();
	    carListInfo.status = jsonObject.getIntValue("status");
	    carListInfo.msg = jsonObject.getString("msg");

	    if (carListInfo.status == 0) {
	        JSONArray data = jsonObject.getJSONArray("data");

	        if (data != null) {
	            for (int i = 0; i < data.size(); i++) {
	                JSONObject obj = data.getJSONObject(i);

	                Iterator<String> keys = obj.keySet().iterator();

	                // Only the first key of each object is used, and any further keys are ignored.
	                // Objects with no keys, an empty key or an empty car array produce no group.
	                if (keys.hasNext()) {
	                    String group = keys.next();

	                    if (!TextUtils.isEmpty(group)) {
	                        JSONArray array = obj.getJSONArray(group);

	                        if (array != null && array.size() > 0) {
	                            CarGroup item = new CarGroup();
	                            item.name = group;

	                            for (int j = 0; j < array.size(); j++) {
	                                JSONObject carItem = array.getJSONObject(j);
	                                CarInfo car = new CarInfo();

	                                car.brandId = carItem.getString("bid");
	                                car.subId = carItem.getString("subid");
	                                car.name = carItem.getString("cname");
	                                car.carId = carItem.getString("car_id");
	                                car.price = carItem
	                                        .getString("merchant_price_indoor");
	                                car.merchantPriceOutdoor = carItem
	                                        .getString("merchant_price_outdoor");
	                                car.productStatus = carItem.getString("product_status");
	                                car.engine = carItem.getString("outgas");
	                                car.qigang = carItem.getString("qigang");
	                                car.marketDate = carItem.getString("market_date");
	                                car.avePrice = carItem.getString("ave_price");
	                                car.gearbox = carItem.getString("derailleur_type");
	                                car.oilUseGovComposite = carItem
	                                        .getString("oil_use_gov_composite");
	                                car.engineType = carItem.getString("engine_type");
	                                car.guidePrice = carItem.getString("guide_price");
	                                car.year = carItem.getString("year");

	                                item.cars.add(car);
	                            }

	                            carListInfo.groups.add(item);
	                        }
	                    }
	                }
	            }
	        }
	    }

	    return carListInfo;
    }

	/**
	 * Reads one series record from data, which must be present on success. price_area is stored as
	 * subtitle and cname as title.
	 */
	private Object parseCarDetail(JSONObject jsonObject) {
	    CarSubInfo result = new CarSubInfo();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject jsonData = jsonObject.getJSONObject("data");
	        result.subId = jsonData.getString("subid");
	        result.imageUrl = jsonData.getString("focus_img_lists");
	        result.styleList = jsonData.getString("stylelist");
	        result.title = jsonData.getString("cname");
	        result.bid = jsonData.getString("bid");
	        result.marketReport = jsonData.getString("market_report");
	        result.subtitle = jsonData.getString("price_area");
	        result.classId = jsonData.getString("classid");
	        result.imageCount = jsonData.getString("image_count");
	        result.marketPrice = jsonData.getString("martket_price");
	    }

	    return result;
    }

	/**
	 * Returns a plain ArrayList rather than a result object. Status and msg are never read, and a
	 * missing or empty data array gives an empty list.
	 */
	private Object parseCarList(JSONObject jsonObject) {
	    ArrayList<SeriesItem> carList = new ArrayList<SeriesItem>();

	    JSONArray array = jsonObject.getJSONArray("data");

	    if (array != null && array.size() > 0) {
	        for (int i = 0; i < array.size(); i++) {
	            JSONObject object = array.getJSONObject(i);
	            SeriesItem carInfo = new SeriesItem();

	            carInfo.subId = object.getString("subid");
	            carInfo.bid = object.getString("bid");
	            carInfo.cname = object.getString("cname");
	            carInfo.clicks = object.getString("clicks");
	            carInfo.focusImgLists = object.getString("focus_img_lists");

	            String maxPrice = object.getString("max_price");
	            String minPrice = object.getString("min_price");

	            // Falls back to the fixed no-price text when either price is empty or the minimum
	            // starts with "0.0". For example "0.00" triggers it, while "0.5" and "10" give
	            // "0.5-10万".
	            if (TextUtils.isEmpty(maxPrice) || TextUtils.isEmpty(minPrice)
	                    || minPrice.startsWith("0.0")) {
	                carInfo.priceRange = "暂无价格";
	            } else {
	                carInfo.priceRange = minPrice + "-" + maxPrice + "万";
	            }

	            carList.add(carInfo);
	        }
	    }

	    return carList;
    }

	/**
	 * Builds all the data for the car filter screen: price and car style options sorted by key,
	 * hot brands, hot series, and a brand index with letter headers. When data is present, price,
	 * car_style and brand_list are required, while hot and hot_sub are optional.
	 */
	private Object parseCarFilter(JSONObject jsonObject) {
	    CarFilterData result = new CarFilterData();
	    result.status = jsonObject.getIntValue("status");
	    result.msg = jsonObject.getString("msg");

	    if (result.status == 0) {
	        JSONObject data = jsonObject.getJSONObject("data");

	        if (data != null) {
	            // Each key of the price object becomes an option key, and its value becomes the
	            // display name.
	            JSONObject priceObj = data.getJSONObject("price");
	            Iterator<String> keys = priceObj.keySet().iterator();

	            while (keys.hasNext()) {
	                FilterOption option = result.new FilterOption();
	                option.key = keys.next();
	                option.name = priceObj.getString(option.key);
	                result.prices.add(option);
	            }

	            // Sorting happens after every option is added, since the key set's own order is
	            // not relied on.
	            Collections.sort(result.prices, new KeyComparator());

	            JSONObject typeObj = data.getJSONObject("car_style");
	            keys = typeObj.keySet().iterator();

	            while (keys.hasNext()) {
	                FilterOption option = result.new FilterOption();
	                option.key = keys.next();
	                option.name = typeObj.getString(option.key);
	                result.carStyles.add(option);
	            }

	            Collections.sort(result.carStyles, new KeyComparator());

	            // Hot brands fill hotCars, with logo as the image. They carry no subId, unlike the
	            // hot series below.
	            JSONArray hot = data.getJSONArray("hot");

	            if (hot != null && hot.size() > 0) {
	                for (int i = 0; i < hot.size(); i++) {
	                    CarModel item = result.new CarModel();
	                    JSONObject obj = hot.getJSONObject(i);
	                    item.name = obj.getString("cname");
	                    item.bid = obj.getString("bid");
	                    item.imageUrl = obj.getString("logo");
	                    result.hotCars.add(item);
	                }
	            }

	            JSONArray hotSeries = data.getJSONArray("hot_sub");

	            if (hotSeries != null && hotSeries.size() > 0) {
	                for (int i = 0; i < hotSeries.size(); i++) {
	                    CarModel item = result.new CarModel();
	                    JSONObject obj = hotSeries.getJSONObject(i);
	                    item.name = obj.getString("cname");
	                    item.bid = obj.getString("bid");
	                    item.subId = obj.getString("subid");
	                    // For hot series the image comes from focus_img_lists and is kept in imageUrl.
	                    item.imageUrl = obj.getString("focus_img_lists");
	                    result.recommendCars.add(item);
	                }
	            }

	            // Builds the indexed brand list. Each element of brand_list is an object whose
	            // first key is an index letter and whose value is that letter's brand array.
	            JSONArray brandList = data.getJSONArray("brand_list");

	            // Letter headers and brands share one list; every position maps to its letter
	            int count = 0;

	            // Worked example: brand_list [{"a":[b1,b2]},{"b":[b3]}] gives items ["A", b1,
	            // b2, "B", b3], sectionPositions [0, 3] and sectionTitles {0:"A", 1:"A", 2:"A",
	            // 3:"B", 4:"B"}. count always equals items.size(), so every add must be
	            // paired with exactly one increment.
	            for (int i = 0; i < brandList.size(); i++) {
	                JSONObject letter = brandList.getJSONObject(i);

	                keys = letter.keySet().iterator();

	                if (keys.hasNext()) {
	                    String l = keys.next();

	                    JSONArray brands = letter.getJSONArray(l);

	                    // Upper-casing happens after the array lookup, which still uses the
	                    // original key, so a lowercase key such as "a" is found and then shown as
	                    // "A".
	                    l = l.toUpperCase();

	                    // A letter with an empty array gets no header, so it never appears in
	                    // sectionPositions or items.
	                    if (brands.size() > 0) {
	                        result.sectionPositions.add(count);
	                        result.items.add(l);
	                        result.sectionTitles.put(count, l);
	                        count++;

	                        for (int j = 0; j < brands.size(); j++) {
	                            JSONObject brandObj = brands.getJSONObject(j);
	                            CarModel brand = result.new CarModel();
	                            brand.name = brandObj.getString("cname");
	                            brand.bid = brandObj.getString("bid");
	                            brand.gid = brandObj.getString("gid");
	                            brand.imageUrl = brandObj.getString("logo");
	                            result.items.add(brand);
	                            result.sectionTitles.put(count, l);
	                            count++;
	                        }
	                    }
	                }
	            }
	        }
	    }

	    return result;
    }
}
