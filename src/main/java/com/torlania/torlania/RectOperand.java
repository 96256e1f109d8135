/*
 * Holds two ccOperand values with a string key and a cached area, and converts the operands to and
 * from a map of bundle strings.
 */
package com.torlania.torlania;

public class RectOperand
{
	public ccOperand 		a;
	public ccOperand 		b;
	public double			area;
	public String 			key;
	
	public RectOperand()
	{
		init();
	}
	
	private void init()
	{
		a = new ccOperand();
		b = new ccOperand();
		a.clear();
		b.clear();
		key = "";
	}
	
	/**
	 * Copies both operands, the key and the cached area.
	 */
	public void valueFrom(RectOperand source)
	{
		a.valueFrom(source.a);
		b.valueFrom(source.b);
		key = source.key;
		area = source.area;
	}
			
	/**
	 * Two lengths multiply, so 3 by 4 gives 12. An Area paired with a Qty returns the area's own
	 * value. Any other pairing gives 0. The area field is not read or set here.
	 */
	public double area()
	{
		if (b.dim == dim_.Len && a.dim == dim_.Len)
			return (a.val * b.val);
		else if (b.dim == dim_.Area && a.dim == dim_.Qty)
			return (b.val);
		else if (a.dim == dim_.Area && b.dim == dim_.Qty)
			return (a.val);
		else
			return (0);
	}
	
	public void clear()
	{
		a.clear();
		b.clear();
		key = "";
		area = 0;
	}

	public String toString()
	{
	    if (a.val != 0)
	    {
	    	return (a.toString() + " x " + b.toString());
		}
	    else
	    {
	    	return (b.toString());	
		}
	}
	
	public void fromDictionary(BcHashMap<String, Object> dict)
	{
		a.fromBundleString((String) dict.get("a"));
		b.fromBundleString((String) dict.get("b"));
	}

	/**
	 * Writes only the type and the two operands. Key and area are not stored, and fromDictionary
	 * reads back a and b alone.
	 */
	public BcHashMap<String, Object> toDictionary()
	{
		BcHashMap<String, Object> dict;
		
		dict = new BcHashMap<String, Object>();
		dict.put("type",  "ccOperand");
		dict.put("a", a.toBundleString());
		dict.put("b", b.toBundleString());
		return (dict);		
	}
	
}
