/*
 * Builds random strings of a requested length: createRandomCharData mixes digits, uppercase and
 * lowercase ASCII letters, and createData emits digits only.
 */
package com.drarilin.android.videoplayer;

import java.util.Random;

public class RandomCharData
{      
	public static String createRandomCharData(int strLength)
	{    
		StringBuilder str = new StringBuilder();
		Random random = new Random();   
		Random random1 = new Random();   
		for (int i = 0; i < strLength; ++i) 
		{    
			// One generator picks the class (0 digit, 1 uppercase, 2 lowercase) and the other the
			// value within it, so type 1 with 2 appends char 67, 'C'.
			int type = random.nextInt(3); 
			switch (type)
			{
			case 0: 
				// 产生0-9的数字    
				str.append(random1.nextInt(10));   
				break; 
			case 1: 
				// 产生A-Z的字母
				str.append((char) (random1.nextInt(26) + 65)); 
				break; 
			case 2: 
				// 产生a-z的字母
				str.append((char) (random1.nextInt(26) + 97));  
				break;
			}
		} 
		
		String result= str.toString();
		str.setLength(0);
		return result;      
	} 
	public static String createData(int strLength)
	{    
		StringBuilder str = new StringBuilder();
		Random random1 = new Random();   
		for (int i = 0; i < strLength; ++i) 
		{    
			// 产生0-9的数字    
			str.append(random1.nextInt(10));    
		} 
		
		String result= str.toString();
		str.setLength(0);
		return result;      
	} 
}
