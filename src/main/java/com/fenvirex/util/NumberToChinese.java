package com.fenvirex.util;

/**
 * 将数字转为中文描述
 */
public class NumberToChinese {

	/**
	 * 对外提供的接口
	 * @param number
	 * @return
	 */
	public static String getChinese(String number,int power){
		if(power<0){
			power=0;
		}
		String chi = "";
		String num = number;
		if(num.length()>4){
			// Numbers longer than four digits split off the last four and recurse on the rest. A
			// 万 is inserted between them, so "12345" becomes "一万二千三百四十五". power never affects the output.
			chi+=getChinese(num.substring(0,num.length()-4), power+1);
			chi+="万";
			chi+=getChinese(num.substring(num.length()-4,num.length()),power-1);
		}else{
			//遍历string，转化为对应的中文
			for(int i=0;i<num.length();i++){
				switch(num.charAt(i)){
					case '0':break;
					case '1':chi+="一";break;
					case '2':chi+="二";break;
					case '3':chi+="三";break;
					case '4':chi+="四";break;
					case '5':chi+="五";break;
					case '6':chi+="六";break;
					case '7':chi+="七";break;
					case '8':chi+="八";break;
					case '9':chi+="九";break;
				}
				//转化完成后，在末尾添加单位“十百千”
				if(num.charAt(i)!='0')
				switch(num.length()-1-i){
					case 0:chi+="";break;
					case 1:chi+="十";break;
					case 2:chi+="百";break;
					case 3:chi+="千";break;
				}
			}
		}
		
		return chi;
	}
	
	
}
