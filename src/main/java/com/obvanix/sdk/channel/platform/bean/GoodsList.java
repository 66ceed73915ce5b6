/*
 * Converts between a list of GoodsItem and JSON array text using eight snake_case keys. toString
 * writes each item as an object with those keys, and the static toJsonBean reads the same keys
 * back into new items. The instance keeps the list reference it is given, and toString reads that
 * list each time it is called. Both directions catch their exceptions and return whatever was
 * built before the failure.
 */
package com.obvanix.sdk.channel.platform.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品对象列表
 *
 */
public class GoodsList {

	private List<GoodsItem> data;

	public GoodsList(List<GoodsItem> goodsItems) {
		data = goodsItems;
	}

	public List<GoodsItem> getData() {
		return data;
	}

	public void setData(List<GoodsItem> data) {
		this.data = data;
	}

	@Override
	public String toString() {

		JSONArray jsonArray = new JSONArray();
		try {

			// If data is null, the for-each throws NullPointerException. The broad catch below
			// absorbs it, and the result is "[]".
			for (GoodsItem goodsItem : data) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("goods_describe", goodsItem.getGoodsDescribe());
				jsonObject.put("goods_icon", goodsItem.getGoodsIcon());
				jsonObject.put("goods_id", goodsItem.getGoodsId());
				jsonObject.put("goods_name", goodsItem.getGoodsName());
				// goods_number is written as a JSON number, not as text. If parsing fails, for
				// example items numbered "5", "x", "3", the exception stops the loop and only the
				// first object reaches the returned array.
				jsonObject.put("goods_number", Integer.parseInt(goodsItem.getGoodsNumber()));
				jsonObject.put("goods_price", goodsItem.getGoodsPrice());
				jsonObject.put("goods_register_id", goodsItem.getGoodsRegisterId());
				jsonObject.put("type", goodsItem.getType());
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}
	
	
	/**
	 * 将Json数据解析成相应的映射对象，即转化为GoodsItem的列表
	 *
	 */
	public static List<GoodsItem> toJsonBean(String jsonString) {
		// A missing or mistyped key throws JSONException, which is caught, so the list is returned
		// holding only the items parsed before the bad element. For example, if the third element
		// lacks "type", two items come back; if the text is not an array, the list is empty.
		List<GoodsItem> lists = new ArrayList<GoodsItem>();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i=0 ;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GoodsItem goodsItem = new GoodsItem(
						jsonObject.getString("goods_name"),
						jsonObject.getString("goods_number"),
						jsonObject.getString("goods_id"),
						jsonObject.getString("goods_register_id"),
						jsonObject.getDouble("goods_price"));

				goodsItem.setGoodsDescribe(jsonObject.getString("goods_describe"));
				goodsItem.setGoodsIcon(jsonObject.getString("goods_icon"));
				// All eight keys are required by these getters, including the optional-looking
				// describe, icon and type.
				goodsItem.setType(jsonObject.getInt("type"));
				lists.add(goodsItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
}
