/*
 * Lazily builds one shared map from bracketed emoticon text such as [哈哈] to drawable resource ids.
 * getfaces fills the static map on its first call and returns that same map afterwards, so
 * faceNames and the drawable numbering must stay in step.
 */
package com.velmerix.news.utils;

import android.content.Context;

import com.velmerix.news.R;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Face {
	
	private static HashMap<String, Integer> faces;
	/**
	 * Order matters: entry k pairs with drawable face(217+k) for k up to 73, and [怒] appears at 25
	 * and 43, so face260 replaces face242.
	 */
	public static String [] faceNames = {"[织]", "[围观]", "[威武]",
		"[奥特曼]", "[爱心传递]", "[围脖]","[温暖帽子]",
		"[手套]","[雪]","[雪人]", "[落叶]","[照相机]", "[浮云]" , "[帅]",
		"[礼物]", "[呵呵]", "[嘻嘻]", "[哈哈]", "[爱你]",
		"[晕]","[泪]","[馋嘴]", "[抓狂]", "[哼]", "[可爱]", "[怒]", "[汗]",
		"[害羞]", "[睡觉]", "[钱]", "[偷笑]", "[酷]", "[衰]", "[吃惊]",
		"[闭嘴]", "[鄙视]", "[挖鼻屎]", "[花心]", "[鼓掌]", "[失望]",
		"[思考]", "[生病]", "[亲亲]", "[怒]", "[太开心]", "[懒得理你]",
		"[左哼哼]", "[右哼哼]", "[嘘]", "[委屈]", "[吐]", "[可怜]",
		"[打哈气]", "[握手]", "[耶]", "[good]", "[弱]", "[不要]",
		"[ok]", "[赞]", "[来]", "[蛋糕]", "[心]", "[伤心]","[猪头]",
		"[咖啡]", "[话筒]", "[干杯]", "[绿丝带]", "[蜡烛]", "[钟]",
		"[微风]", "[月亮]","[做鬼脸]","[给力]","[神马]","[互粉]",
		"[萌]", "[熊猫]", "[鸭梨]", "[兔子]"};

	public static HashMap<String, Integer> getfaces(Context mContext){
		if (faces==null) {
			faces = new HashMap<String, Integer>();
			String faceStr;
			int id;
			// 通过反射按名称 face217..face290 查找表情资源
			for (int i = 217; i <= 290; i++) {
				faceStr = "face"+i;
				try {
					Field f = R.drawable.class.getDeclaredField(faceStr);
					id = f.getInt(mContext);
					faces.put(faceNames[i -217], id);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} 
			}
			// The last seven names have differently named drawables, so they are put by hand.
			faces.put("[给力]", R.drawable.geili_thumb);
			faces.put("[神马]", R.drawable.horse2_thumb);
			faces.put("[互粉]", R.drawable.hufen_thumb);
			faces.put("[萌]", R.drawable.kawayi_thumb);
			faces.put("[熊猫]", R.drawable.panda_thumb);
			faces.put("[鸭梨]", R.drawable.pear_thumb);
			faces.put("[兔子]", R.drawable.rabbit_thumb);
			
			return faces;
		}else {
			return faces;
		}
	}
	

}
