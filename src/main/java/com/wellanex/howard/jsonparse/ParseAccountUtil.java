/*
 * Turns server JSON replies into lists of bill or message beans. Each public method reads the
 * "returnInfo" array and builds one bean per element from its string fields. Any exception inside
 * the loop discards the partial list and returns null. The methods share no state and can be
 * called in any order.
 */
package com.wellanex.howard.jsonparse;

import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.GoldBill;
import com.wellanex.howard.bean.IntegralBill;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.RedPacketBill;
import com.wellanex.howard.bean.WalletBill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseAccountUtil {

	/**
	 * @Title:  parseWalletBill 
	 * @Description:解析流量钱包的流水
	 * @param json
	 * @return List<BillInterface>, 解析失败时为 null
	 */
	public static List<BillInterface> parseWalletBill(JSONObject json){
		
		List<BillInterface> mList = new ArrayList<>();
		// optJSONArray gives null when "returnInfo" is missing or not an array; arr.length() then
		// throws inside the try, so the caller gets null rather than an empty list. A null json
		// throws here, outside the try, straight to the caller. An empty array yields an empty
		// list.
		JSONArray arr = json.optJSONArray("returnInfo");
				
		try {
			for(int i=0;i<arr.length();i++){
				// A non-object element makes optJSONObject return null, and the optString call
				// below throws, so one bad entry turns the whole result into null.
				JSONObject item = arr.optJSONObject(i);
				// optString returns "" for absent keys, so missing fields become empty strings
				// rather than failures.
				String userId = item.optString("userId");
				String walletId = item.optString("walletId");
				String dealSum = item.optString("dealSum");
				String dealType = item.optString("dealType");
				String createDate = item.optString("createDate");
				String dealDesc = item.optString("dealDesc");
				// WalletBill takes userId first, but RedPacketBill and IntegralBill take their own
				// id first, so keep each constructor's argument order when editing.
				WalletBill bill = new WalletBill(userId, walletId, dealSum, dealType, createDate, dealDesc);
				mList.add(bill);
			}
		} catch (Exception e) {
			// Nulling rather than returning the partial list lets callers tell a failed parse
			// (null) from an empty result (empty list).
			mList = null;
		}
		
		return mList;
	}
	
	/**
	 * @Title:  parseRedPacketBill 
	 * @Description:解析红包的流水
	 * @param json
	 * @return List<BillInterface>, 解析失败时为 null
	 */
	public static List<BillInterface> parseRedPacketBill(JSONObject json){
		
		List<BillInterface> mList = new ArrayList<>();
		JSONArray arr = json.optJSONArray("returnInfo");
				
		try {
			for(int i=0;i<arr.length();i++){
				JSONObject item = arr.optJSONObject(i);
				String userId = item.optString("userId");
				String redPacketId = item.optString("redPacketId");
				String dealSum = item.optString("dealSum");
				String dealType = item.optString("dealType");
				String createDate = item.optString("createDate");
				String dealDesc = item.optString("dealDesc");
				RedPacketBill bill = new RedPacketBill(redPacketId, userId, dealSum, dealType, createDate, dealDesc);
				mList.add(bill);
			}
		} catch (Exception e) {
			mList = null;
		}
		
		return mList;
	}
	
	/**
	 * @Title:  parseIntegralBill 
	 * @Description:解析积分的流水
	 * @param json
	 * @return List<BillInterface>, 解析失败时为 null
	 */
	public static List<BillInterface> parseIntegralBill(JSONObject json){
		
		List<BillInterface> mList = new ArrayList<>();
		JSONArray arr = json.optJSONArray("returnInfo");
				
		try {
			for(int i=0;i<arr.length();i++){
				JSONObject item = arr.optJSONObject(i);
				String userId = item.optString("userId");
				String integralId = item.optString("integralId");
				// Integral records use integral* keys where the other bill types use deal* keys,
				// mapped here into the same constructor positions.
				String integralSum = item.optString("integralSum");
				String integralType = item.optString("integralType");
				String createDate = item.optString("createDate");
				String integralDesc = item.optString("integralDesc");
				IntegralBill bill = new IntegralBill(integralId, userId, integralSum, integralType, createDate, integralDesc);
				mList.add(bill);
			}
		} catch (Exception e) {
			mList = null;
		}
		
		return mList;
	}
	
	/**
	 * @Title:  parseGoldBill 
	 * @Description:解析道具金币流水 
	 * @param json
	 * @return List<BillInterface>, 解析失败时为 null
	 */
	public static List<BillInterface> parseGoldBill(JSONObject json){
		
		List<BillInterface> mList = new ArrayList<>();
		JSONArray arr = json.optJSONArray("returnInfo");
				
		try {
			for(int i=0;i<arr.length();i++){
				JSONObject item = arr.optJSONObject(i);
				String userId = item.optString("userId");
				String goldId = item.optString("goldId");
				String dealSum = item.optString("dealSum");
				String dealType = item.optString("dealType");
				String createDate = item.optString("createDate");
				String dealDesc = item.optString("dealDesc");
				GoldBill bill = new GoldBill(userId, goldId, dealSum, dealType, createDate, dealDesc);
				mList.add(bill);
			}
		} catch (Exception e) {
			mList = null;
		}
		
		return mList;
	}
	
	/**
	 * @Title:  parseUserMessage 
	 * @Description:解析用户消息 
	 * @param json
	 * @return List<MessageInfo>, 解析失败时为 null
	 */
	public static List<MessageInfo> parseUserMessage(JSONObject json){
		
		List<MessageInfo> mList = new ArrayList<>();
		JSONArray arr = json.optJSONArray("returnInfo");
				
		try {
			for(int i=0;i<arr.length();i++){
				JSONObject item = arr.optJSONObject(i);
				String userId = item.optString("userId");
				String msgId = item.optString("msgId");
				String msgType = item.optString("msgType");
				String createDate = item.optString("createDate");
				String msgFlag = item.optString("msgFlag");
				String msgText = item.optString("msgText");
				MessageInfo info = new MessageInfo(userId, msgId, msgType, createDate, msgFlag, msgText);
				mList.add(info);
			}
		} catch (Exception e) {
			mList = null;
		}
		
		return mList;
	}
	
}
