/*
 * Scrapes a device's HTML admin page with Jsoup. parseWifiInfo finds the form with id
 * "passwords_form" and reads the SSID and passphrase input values. parseWifiUser finds the form
 * with id "users_form" and turns its table rows into DevicesInfo beans. Both public methods return
 * null when no matching form exists or when parsing throws.
 */
package com.wellanex.howard.jsonparse;

import com.wellanex.howard.bean.DevicesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseMifiUtil {
	
	/**
	 * @param html
	 * @Title:  parseWifiInfo
	 * @Description:转成网页文档,获取SSID和密码
	 * @return String[] 数组是 ssid:string[0] , pass:string[1]
	 */
	public static String[] parseWifiInfo(String html){
		String[] strings = null;//ssid存到数组第一位,pass存到数组第二位
		try {
			Document doc = Jsoup.parse(html);//转成网页文档
			Elements elements = doc.select("form");//获取form
			 // Every form is scanned and the matching one is assigned each time, so if several
			 // forms share the id, the last one wins.
			 for (Element element : elements) {
				 String strId = element.attr("id");//获取form的标识,只获取wifi的form
				 // Jsoup's attr returns "" for a missing attribute, so equals is never called on
				 // null here.
				 if(strId.equals("passwords_form")){
					 strings = parseWifiInfoForm(element);
				 }
			 }
		} catch (Exception e) {
			strings = null;	
		}
		return strings;
	}
	
	/**
	 * @param element
	 * @Title:  parseWifiInfoForm
	 * @Description:解析这个form
	 * @return String[] 数组是 ssid:string[0] , pass:string[1]
	 * @throws Exception 
	 */
	private static  String[] parseWifiInfoForm(Element element) throws Exception{
		// A slot stays null when its input is absent, for example [ssid, null] when the page has
		// no passphrase field.
		String[] strings = new String[2];
		 Elements inputList = element.select("input");//获取form中的input
		 for (Element input : inputList) {
			 String inputId = input.attr("id");
			 if(inputId.equals("wifi_SSID")){
				 String ssid = input.attr("value");
				 strings[0] = ssid;
				 System.out.println("--------------SSID="+ssid);
			 }
			 if(inputId.equals("passwords_wifi_passPhrase")){
				 String pass = input.attr("value");
				 strings[1] = pass;
			 }
		 }
		return strings;
	}
	
	/**
	 * @param html
	 * @Title:  parseWifiUser
	 * @Description:解析wifi设备
	 * @return List<DevicesInfo>
	 */
	public static List<DevicesInfo> parseWifiUser(String html){
		List<DevicesInfo> list = null;
		try {
			
			Document doc = Jsoup.parse(html);//转成网页文档
			Elements elements = doc.select("form");//获取form
			
			 for (Element element : elements) {
				 String strId = element.attr("id");//获取form的标识,只获取设备的form
				 if(strId.equals("users_form")){
					 list = parseForm(element);
				 }
			 }
			
		} catch (Exception e) {
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Row 0 is skipped as the header, and each later row must have at least three child cells,
	 * read as name, MAC and IP text. A shorter row makes child(n) throw, and parseWifiUser turns
	 * that into a null result. select("tr") also matches rows of tables nested inside the form.
	 */
	private static List<DevicesInfo> parseForm(Element element)throws Exception{
		List<DevicesInfo> list = new ArrayList<>();
		Elements trList = element.select("tr");//获取form中的tr
		for(int i=0;i<trList.size();i++){
			if(i>0){
				DevicesInfo info = new DevicesInfo();
				
				Element td1 = trList.get(i).child(0);//获取第一个 td
				String name = td1.text();
				info.setName(name);
				
				Element td2 = trList.get(i).child(1);//获取第二个 td
				String mac = td2.text();
				info.setMac(mac);
				
				Element td3 = trList.get(i).child(2);//获取第三个 td
				String ip = td3.text();
				info.setIp(ip);
				
				list.add(info);
			}
		}
		for (DevicesInfo devicesInfo : list) {
			System.out.println("--------------DevicesInfo="+devicesInfo.toString());
		}
		return list;
	}
	
}
