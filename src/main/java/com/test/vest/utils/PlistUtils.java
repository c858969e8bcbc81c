/*
 * Reads the bundled "newshop.plist" asset and turns it into a list of ShopInfo objects, each
 * holding a nested Detail. The file must have an array at its root, with one dictionary per shop.
 * Each dictionary needs four string keys and a "content" dictionary, which in turn needs an
 * "imageArray". The other keys in "content" are optional. Any exception while reading the file
 * abandons the whole list instead of returning a partial one.
 */
package com.test.vest.utils;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.test.vest.bean.Detail;
import com.test.vest.bean.ShopInfo;

import java.util.ArrayList;
import java.util.List;

public class PlistUtils {

    /**
     * Entries come back in file order, and an empty root array gives an empty list. Any failure
     * gives null rather than an empty list, so callers must null-check.
     */
    public static List<ShopInfo> getData(Context context) {
        List<ShopInfo> datas = new ArrayList<>();
        try {
            // A root that is not an array fails this cast; the catch below turns that into null.
            NSArray rootArray = (NSArray) PropertyListParser.parse(context.getAssets().open("newshop.plist"));
            for (int i = 0; i < rootArray.count(); i++) {
                NSDictionary rootNode = (NSDictionary) rootArray.objectAtIndex(i);
                ShopInfo shopInfo = new ShopInfo();
                // These four keys are required: objectForKey returns null for a missing key, so
                // toJavaObject throws and the whole result becomes null.
                shopInfo.setType(rootNode.objectForKey("type").toJavaObject().toString());
                shopInfo.setTitle(rootNode.objectForKey("title").toJavaObject().toString());
                shopInfo.setSubtitle(rootNode.objectForKey("subtitle").toJavaObject().toString());
                shopInfo.setImageUrl(rootNode.objectForKey("imageUrl").toJavaObject().toString());
                NSDictionary content = (NSDictionary) rootNode.objectForKey("content");
                Detail detail = new Detail();
                // Each optional key that is absent leaves its Detail setter uncalled, so that
                // field keeps Detail's default. Numbers become strings, e.g. an integer 300 gives
                // "300".
                NSObject imageHeightObj = content.objectForKey("imageHeight");
                if (imageHeightObj != null) {
                    detail.setImageHeight(imageHeightObj.toJavaObject().toString());
                }
                NSObject imageWidthObj = content.objectForKey("imageWidth");
                if (imageWidthObj != null) {
                    detail.setImageWidth(imageWidthObj.toJavaObject().toString());
                }
                NSObject describeObj = content.objectForKey("describe");
                if (describeObj != null) {
                    detail.setDescribe(describeObj.toJavaObject().toString());
                }
                NSObject promptObj = content.objectForKey("prompt");
                if (promptObj != null) {
                    detail.setPrompt(promptObj.toJavaObject().toString());
                }
                NSObject instructionsObj = content.objectForKey("instructions");
                if (instructionsObj != null) {
                    detail.setInstructions(instructionsObj.toJavaObject().toString());
                }
                // Unlike the fields above, imageArray has no null check, so every content
                // dictionary must contain one.
                NSArray imageArray = (NSArray) content.objectForKey("imageArray");
                List<String> imageArrayNew = new ArrayList<String>();
                for (int j = 0; j < imageArray.count(); j++) {
                    imageArrayNew.add(imageArray.objectAtIndex(j).toJavaObject().toString());
                }
                detail.setImageArray(imageArrayNew);
                shopInfo.setContent(detail);
                datas.add(shopInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The list is discarded instead of returned half-filled.
            datas = null;
        }
        return datas;
    }
}
