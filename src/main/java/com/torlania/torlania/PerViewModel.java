/*
 * Holds the settings of one calculation view: its names, mode flags, the indexes of the operands
 * to calculate from, a rail count, and lists of operands, titles and types. toDictionary and
 * fromDictionary store the settings as a key map. The bundle pair writes each operand as two
 * strings and rebuilds operands by pairing them back. clear sets the defaults, so a new model
 * starts with 3 rails, all modes off and empty lists.
 */
package com.torlania.torlania;

import java.util.Iterator;

public class PerViewModel 
{
	public int indexForCalculation;  // mainOp index
	public int indexForCalculation2; // used by lwhMode variable only
	public int rails;
	String shortName;
	String longName;
	String group2Name;
	String group3Name;
	String recallName;
	 
	/**
	 * Local aliases for true and false, used by clear.
	 */
	boolean YES=true,NO=false;

	boolean editable;
	boolean centersMode;
	boolean fenceMode;
	boolean jackMode;
	boolean lwhMode;
	NSMutableArray operands;
	NSMutableArray titles;
	NSMutableArray types;
	public int sections;
	/**
	 * Its bundle string is written after each ccOperand, so every operand takes two strings.
	 */
	ccOperand blankOp;
	
	
	public PerViewModel(){
		operands = new NSMutableArray();
		titles = new NSMutableArray();
		types = new NSMutableArray();		
		blankOp=new ccOperand();
		clear();
	}

	public void clear(){

		shortName="";
		longName="";
		group2Name="";
		group3Name="";
		recallName="";
		editable=NO;
		centersMode=NO;
		fenceMode=NO;
		lwhMode=NO;
		jackMode=NO;
		indexForCalculation=0;
		indexForCalculation2=0;
		// Default multiplier for the fence and centers counts.
		rails=3;
		operands.clear();
		titles.clear();
		types.clear();
	}
	
	public BcHashMap<String,Object> toDictionary()
	{

		BcHashMap<String,Object> dict = new BcHashMap<String,Object>();

		dict.put("indexForCalculation",indexForCalculation);
		dict.put("indexForCalculation2",indexForCalculation2);
		dict.put("rails",rails);
		dict.put("centersMode",centersMode);
		dict.put("editable",editable);
		dict.put("fenceMode",fenceMode);
		dict.put("lwhMode",lwhMode);
		dict.put("jackMode",jackMode);
		dict.put("longName",longName);
		dict.put("group2Name",group2Name);
		dict.put("group3Name",group3Name);
		dict.put("shortName",shortName);
		dict.put("recallName",recallName);
		dict.put("types",types);
		dict.put("titles",titles);
		dict.put("operands",operands); 
		return dict;
	}
	
	public void fromDictionary(BcHashMap<String,Object> dict)
	{
		fromBaseDictionary(dict);
		operands = (NSMutableArray)dict.get("operands");
	}
	
	public void fromBaseDictionary(BcHashMap<String,Object> dict)
	{
		// Unboxing casts throw if a key is missing, so the map must contain every key that
		// toDictionary writes, jackMode aside.
		indexForCalculation=(int)dict.get("indexForCalculation");
		indexForCalculation2=(int)dict.get("indexForCalculation2");
		rails=(int)dict.get("rails");
		centersMode=(boolean)dict.get("centersMode");
		editable=(boolean)dict.get("editable");
		fenceMode=(boolean)dict.get("fenceMode");
		lwhMode=(boolean)dict.get("lwhMode");
		// A set stored without jackMode leaves the current mode as it is.
		if (dict.containsKey("jackMode")) jackMode=(boolean)dict.get("jackMode");
		longName=(String)dict.get("longName");
		group2Name=(String)dict.get("group2Name");
		group3Name=(String)dict.get("group3Name");
		shortName=(String)dict.get("shortName");
		recallName=(String)dict.get("recallName");
		types=(NSMutableArray)dict.get("types");
		titles=(NSMutableArray)dict.get("titles");
	}
	
	public BcHashMap<String,Object> toBundleDictionary()
	{
		BcHashMap<String,Object> dict;
		NSMutableArray bundArray=new NSMutableArray();
	
		// Each operand becomes two strings so pairs stay aligned: a ccOperand plus blankOp's
		// string, or a RectOperand's two dimensions. Operands of other classes, such as String,
		// are left out.
		for (int i=0;i<operands.size();i++) {
			if (operands.get(i).getClass().equals(ccOperand.class) ) {
				bundArray.add( ((ccOperand)(operands.get(i))).toBundleString() );
				bundArray.add( blankOp.toBundleString());
			} else if (operands.get(i).getClass().equals(RectOperand.class) ) {
				bundArray.add( ((RectOperand)(operands.get(i))).a.toBundleString() );
				bundArray.add( ((RectOperand)(operands.get(i))).b.toBundleString() );
			}
		};
		dict = toDictionary(); // get copy of dictionary				
		dict.remove("operands");
		dict.put("bundledOperands",bundArray);
		
		return dict;
	}
	
	public void fromBundleDictionary(BcHashMap<String,Object> dict)
	{
		fromBaseDictionary(dict);
		int i=0;
		NSMutableArray bundArray = (NSMutableArray) dict.get("bundledOperands");
		NSMutableArray xarray = new NSMutableArray();

		String str;
		ccOperand firstOp=new ccOperand();
		ccOperand secondOp=new ccOperand();
		RectOperand ro=new RectOperand();
		// Strings are read in pairs; with an odd count, the last one is decoded but never added.
		Iterator<Object> obIterator = bundArray.iterator();
		while (obIterator.hasNext()){
			 str = (String) obIterator.next();
			 if (i%2>0) {
				 secondOp.fromBundleString(str);
					// A Qty second half marks a single operand, so the first is kept alone; a Qty
					// first half keeps the second alone; any other pair becomes one RectOperand.
					// Each added object is replaced by a new one, so list entries are not shared.
					if (secondOp.dim==dim_.Qty)	{ 
						xarray.add(firstOp);
						firstOp=new ccOperand();
					} else if (firstOp.dim==dim_.Qty)	{
						xarray.add(secondOp);
						secondOp = new ccOperand();
					} else {
						ro.a.valueFrom(firstOp);
						ro.b.valueFrom(secondOp);
						xarray.add(ro);
						firstOp=new ccOperand();
						secondOp = new ccOperand();
						ro=new RectOperand();
					}
				 
			 } else {
				 firstOp.fromBundleString(str);
			 }
			 i++;
			 
		};
		// Replaces operands as a whole, so a reference to the old list keeps the old contents.
		operands=xarray;
		
	}
}
