/*
 * Builds a number key by key for a calculator entry and keeps its parts: digits, yards, feet,
 * inches, a fraction, metric or weight units, or degrees, minutes and seconds. addKey takes each
 * keystroke and delKey undoes one step. The last character of units decides how the other methods
 * read the fields: toString renders them, intoOperand loads them into a ccOperand, and
 * toBundleString and fromBundleString write and read them as one space-separated line. clear
 * resets every field, and the constructor calls it.
 */
package com.torlania.torlania;

import java.util.StringTokenizer;

public class ccEntry {
	
	public String yard;
	public String feet;
	public String inch;
	public String num;
	/**
	 * Digits being typed now. A yard, foot or inch key moves them into that field and empties this
	 * one, and after '/' it holds the denominator.
	 */
	public String entry;

	/**
	 * Unit keys in the order they were accepted. lastEntryUnit gives '\0' when this is empty.
	 */
	public String units;
	public String deg;
	public String min;
	public String sec;

	/**
	 * One of the dim_ constants. It is Qty while no unit is set.
	 */
	public int dim;
	/**
	 * Either 1 or -1. The ± key flips it, and intoOperand multiplies it into the value.
	 */
	public int sign;

	private final static boolean NO = false; 
	private final static boolean YES = true; 

	
	public ccEntry() {
	    this.clear();
	}

	public void clear() {
		  this.yard="";
		  this.feet="";
		  this.inch="";
		  this.num="";
		  this.entry="";
		  this.units="";
		  this.deg="";
		  this.min="";
		  this.sec="";

		// A cleared entry has no units, so it is a positive plain quantity.
		this.dim = dim_.Qty;
		this.sign = 1;
	}

	public void appendEntryUnits(char unit) {
		this.units+=unit;
	}

	public void truncateEntryUnits() {
		if (this.units.length() > 0) this.units=this.units.substring(0, this.units.length()-1);
		// Removing the last unit turns the entry back into a plain quantity.
		if( this.units.length()==0) this.dim = dim_.Qty;
	}

	public boolean noUnits() {
		return (this.lastEntryUnit() == '\0');
	}


	public char lastEntryUnit() {
		return (this.units.length() > 0 ? this.units.charAt(this.units.length() - 1) : '\0');
	}

	public char firstEntryUnit() {
		return (this.units.length() > 0 ? this.units.charAt(0) : '\0');
	}

	/**
	 * An entry whose last unit is 'D' never counts as empty, whatever its fields hold.
	 */
	public boolean empty() {
		if (this.yard.length() == 0 && this.feet.length() == 0 && this.inch.length() == 0 && this.num.length() == 0 && this.entry.length() == 0 && this.lastEntryUnit() != 'D')
			return YES;
		else return NO;
	}

	/**
	 * Returns false when the key is refused and the fields are left unchanged. Returns true
	 * otherwise, even for keys that are quietly ignored, such as a weight key after another unit.
	 * The recursive calls ignore what they return.
	 */
	boolean addKey(char key) {		// may be called recursively
		char lastUnit = this.lastEntryUnit();
		char firstUnit = this.firstEntryUnit();
		int r = this.entry.indexOf(".");

		// Example: with entry "12.30", a second '.' leaves 2 digits after the point, so deg
		// becomes "12", min becomes "30" and units becomes "D". With "12.345" there are 3 digits
		// and the key is refused. entry keeps its text in both cases.
		if (r != -1 && key == '.' && (this.noUnits() || lastUnit == '.')) {
			// a second decimal point turns the entry into degrees and minutes
			int r2 = this.entry.indexOf(".");
			int entLen = this.entry.length();
			if (entLen - (r2+1) < 3) {
				this.appendEntryUnits('D');
				this.dim = dim_.Ang;
				this.deg = this.entry.substring(0,r2);
				this.min = this.entry.substring(r2+1);
				return YES;
			}
			else return NO;		// a maximum of 2 digits of minutes is all we allow
		} 
		else if (r != -1 && (key == '.' || key == '/' || key == 'e')) 
			return NO;			// already have a decimal place, no more decimal places allowed
		else if (this.entry.indexOf("e")!= -1 && (key == '.' || key == '/' || key == 'e')) 
			return NO;			// already have an exponent, none other allowed
		else if (lastUnit == '/' && (key == '.' || key == '/' || key == 'e')) 
			return NO;			// no exponent or decimal if we are entering a fraction
		else {
			// In degrees mode only seconds digits and ± are taken. Any other key is ignored but
			// still returns true.
			if (lastUnit == 'D') {

				if (this.sec.length() < 2 && Character.isDigit(key)) {		// seconds, at most 2 digits
					this.sec += key;
				}
				else if (key == '\u00B1') {
					this.sign *= -1;
				}
			} 
			else if (this.entry.length() < 20) {

				// At 20 characters of entry every key below is skipped, but addKey still returns
				// true.
				switch (key) {
				// These metric keys are taken only as the first unit. A different unit key
				// afterwards is ignored.
				case 'c':
				case 'm':
				case 'M':
				case 'l':
				case 'k':
					if (this.noUnits()) {
						this.appendEntryUnits(key);
						this.dim = dim_.Len;
					}
					else if (lastUnit == key) {
						switch (this.dim) {		// because it is 'cm' then 'cm' it's an implied square or cubed
						case dim_.Len: this.dim = dim_.Area; break;
						case dim_.Area: this.dim = dim_.Vol; break;
						default: break;
						}
					}
					break;
				// Weight keys are taken only as the first unit, and repeating one does nothing.
				case 'g':
				case 't':
				case 'T':
				case '#':
					if (this.noUnits()) {
						this.appendEntryUnits(key);
						this.dim = dim_.Wt;
					}
					break;
				case 'Y':
					if (this.noUnits() && this.entry.length() > 0) {
						// if we don't have any units yet and the lead entry is filled, move lead entry into yard
						this.yard = this.entry;	
						this.entry = "";
						this.appendEntryUnits(key);
						this.dim = dim_.Len;
					}
					else if (lastUnit == 'Y' && firstUnit == 'Y') {
						// repeated yard key is an implied square or cube
						if (this.dim == dim_.Area) this.dim = dim_.Vol;
						// This test comes after the Area test, so one press moves Len only as far
						// as Area. In the other order a single press would take Len straight to
						// Vol.
						if (this.dim == dim_.Len) this.dim = dim_.Area;
					}
					break;
				case 'F':
					// Feet may follow yards. For example, "5" Y "2" F gives yard "5", feet "2" and
					// units "YF".
					if ((this.noUnits() || lastUnit == 'Y') && this.entry.length() > 0) {
						// move entry to feet
						this.feet = this.entry;	
						this.entry = "";
						this.appendEntryUnits(key);
						this.dim = dim_.Len;	
					}
					else if (lastUnit == 'F' && firstUnit == 'F') {
						// implicit squared or cubed
						if (this.dim == dim_.Area) this.dim = dim_.Vol;
						if (this.dim == dim_.Len) this.dim = dim_.Area;
					}
					break;
				case 'I':
					// Inches may follow yards or feet and, like them, need digits already typed.
					if ((this.noUnits() || lastUnit == 'Y' || lastUnit == 'F') && this.entry.length() > 0) {
						// move entry to inches
						this.inch = this.entry;	
						this.entry = "";
						this.appendEntryUnits(key);
						this.dim = dim_.Len;	
					}
					else if (lastUnit == 'I' && firstUnit == 'I') {
						// implicit squared or cubed
						if (this.dim == dim_.Area) this.dim = dim_.Vol;
						if (this.dim == dim_.Len) this.dim = dim_.Area;
					}
					break;
				case 'A':
					if (this.noUnits()) {
						this.appendEntryUnits(key);
						this.dim = dim_.Area;
					}
					break;
				case 'b':
					if (this.noUnits()) {
						this.appendEntryUnits(key);
						this.dim = dim_.Vol;
					}
					break;
				case '/':
					// Example: entry "534" with no inch field gives inch "5", num "34" and units
					// "I/". Entry "3" gives only num "3". After 'I' the typed digits are always
					// the numerator.
					if ((this.noUnits() || lastUnit == 'Y' || lastUnit == 'F' || lastUnit == 'I') && this.entry.length() > 0) {
						if (lastUnit != 'I' && this.entry.length() > 2) {
							// the last two digits become the numerator, the rest whole inches
							this.inch = this.entry.substring(0,this.entry.length() - 2);	
							this.appendEntryUnits('I');
							this.num = this.entry.substring(this.entry.length() - 2);	
						}
						else this.num = this.entry;
						this.appendEntryUnits(key);
						this.entry = "";
						this.dim = dim_.Len;
					}
					break;
				case '\u00B1':
					this.sign *= -1;
					break;
				default: 		// we must have digits, decimal, etc., rectalinear entry
					// Refuses a second zero after a lone leading zero.
					if (this.entry.length() > 0 && this.entry.equals("0") && key == '0') {		// don't allow more than one leading zero
						return NO;
					}
					else {
						// A leading zero not followed by '.' is dropped once entry has two
						// characters and another digit comes: "05" plus '6' gives "56".
						if (this.entry.length() > 1 && this.entry.charAt(0) == '0' && this.entry.charAt(1) != '.' && Character.isDigit(key))
							this.entry = this.entry.substring(1,this.entry.length());	
					}
					// Once a unit is set, '.' is refused. Digits are appended only while dim is
					// Qty or Len, so after a weight, area or volume unit they are ignored.
					if (this.noUnits() || key != '.') {
						if (this.dim == dim_.Qty || this.dim == dim_.Len) {
							// lastUnit still holds the value read on entry to this call, so only
							// one of these automatic steps fires per key. Example: after "5F",
							// typing "11" then "3" moves "11" to inch, giving units "FI" and entry
							// "3".
							if (lastUnit == 'F' && this.entry.length() == 2) 
								this.addKey('I');
							// A third digit after inches closes a two-digit numerator: with "12"
							// typed, '3' gives num "12", units "I/" and entry "3".
							if (lastUnit == 'I' && this.entry.length() == 2) 
								this.addKey('/');
							if (lastUnit == '/' && this.entry.length() == 2) 
								return NO;		// can't add more than 2 digits to the denominator
							// A leading '.' is first given a zero through a recursive call, so
							// ".5" is stored as "0.5".
							if (key == '.' && entry.length() == 0) 
								this.addKey('0');
							
							this.entry += key;
						}
					}
					else return NO;
				}
			}
		}
		return YES;
	}

	public void delKey()	{

		// Higher powers are stepped down before any character is removed. 2 cm cubed needs two
		// deletes before the digits change. Acres and board feet are an area and a volume by
		// themselves, so their unit goes at once.
		if (this.empty()) return;
		
		if (this.dim == dim_.Vol && this.lastEntryUnit() != 'b') { this.dim = dim_.Area; return; }		// deletions always cause us to go from implied cubed or squared to implied
		else if (this.dim == dim_.Area && this.lastEntryUnit() != 'A') { this.dim = dim_.Len; return; } // linear length
		
		// Once the power is back to linear, a unit field first loses its last typed digit. With
		// nothing typed, the unit is removed and its field's text goes back into entry for
		// editing.
		switch (this.lastEntryUnit()) {
		case '\0':
			if (this.entry.length() > 0) 
				this.entry = this.entry.substring(0,this.entry.length() - 1);	
			break;
		case 'D':
			if (this.sec.length() > 0) 
				this.sec = this.sec.substring(0,this.sec.length() - 1);	
			else {
				// With the seconds gone, removing 'D' leaves the entry as the "deg.min" digits
				// still held in entry.
				dim = dim_.Qty;
				truncateEntryUnits();
			}
			break;
		case 'Y':
			if (this.entry.length() > 0) {
				this.entry = this.entry.substring(0,this.entry.length() - 1);	
			}
			else {
				this.entry = this.yard;
				this.yard = "";
				truncateEntryUnits();
			}
			break;
		case 'F':
			if (this.entry.length() > 0) 
				this.entry = this.entry.substring(0,this.entry.length() - 1);	
			else {
				this.entry = this.feet;
				this.feet = "";
				this.truncateEntryUnits();
			}
			break;
		case 'I':
			if (this.entry.length() > 0) 
				this.entry = this.entry.substring(0,this.entry.length() - 1);	
			else {
				this.entry = this.inch;
				this.inch = ""; 
				truncateEntryUnits();
			}
			break;
		case '/':
			if (this.entry.length() > 0) 
				this.entry = this.entry.substring(0,this.entry.length() - 1);	
			else {
				this.entry = this.num;
				this.num = "";
				truncateEntryUnits();
				// Example: inch "5" with num "34" returns to units "I" with entry "3".
				if (this.inch.length() > 0 && this.entry.length() > 0) 		
					this.entry = this.entry.substring(0,this.entry.length() - 1);	
			}
			break;
		// Metric, weight, acre and board-foot units go in one step, and the entry digits stay.
		default: 
			this.truncateEntryUnits();	// we are clearing out to the lead entry instead of a feet, inches, etc. field
			this.dim = dim_.Qty;
			break;
		}
	}

	@Override
	public String toString() {
		return ((this.lastEntryUnit() == 'D') ? this.toAngularString() : this.toRectalinearString());
	}
	
	public String toAngularString() {

		// Minutes are zero-padded to two digits and seconds are space-padded. deg "12", min "5"
		// and no seconds give "DMS  12:05:  ", and the result is not trimmed.
		String s = "DMS  ";
		if (this.sign < 1) s="DMS  - ";
		switch (this.lastEntryUnit()) {
			case 'D':
				if (deg.length() > 0) 
					s = s+deg+":" ;
				else s = s+"0:";
				switch (min.length()) {
					case 0: s = s+"00:"; break;
					case 1: s = s+"0"+min +":" ; break;
					case 2: s = s+min +":"; break;
					default: System.out.println( "Illegal length for min cString"); break;
				}
				switch (sec.length()) {
					case 0: s = s+"  "; break;
					case 1: s = s+" "+sec ; break;
					case 2: s = s+sec ; break;
					default: System.out.println("Illegal length for sec cString"); break;
				}
			break;
			default: System.out.println("Illegal Entry Units"); break;
		}
		return s;
	}
	
	public String toRectalinearString() {		// may include a trailing square or cube symbol

		String localEntry = entry;
		String localYard = yard;
		String localFeet = feet;
		String localInch = inch;
		String localNum = num;
		// Decimal points are shown with the separator in Global.decSep. num holds whole digits and
		// is left as it is.
		localEntry = localEntry.replace('.',Global.decSep);
		localYard = localYard.replace('.',Global.decSep);
		localFeet = localFeet.replace('.',Global.decSep);
		localInch = localInch.replace('.',Global.decSep);
		// Thousands grouping is added only when the "_thouSeparator" preference is on.
		if (Global.bcPrefs.boolForKey("_thouSeparator"))
		{
			localEntry = Format.addCommasToValueString(localEntry);
			localYard = Format.addCommasToValueString(localYard);
			localFeet = Format.addCommasToValueString(localFeet);
			localInch = Format.addCommasToValueString(localInch);
		}
		String s = "";
		if (this.sign < 1) s = s+Global.negSign;
		// Each part is printed with a leading space, so a missing yard leaves a space that the
		// final trim removes.
		switch (this.lastEntryUnit()) {
			case 'Y':
				if (localYard.length() > 0) 
					s = s+localYard+"yd";
				if (localEntry.length() > 0) 
					s = s+" "+localEntry;
				break;
			case 'F':
				if (localYard.length() > 0) 
					s = s+localYard+"yd";
				if (localFeet.length() > 0) 
					s = s+" "+localFeet+"ft";
				if (localEntry.length() > 0) 
					s = s+" "+localEntry;
				break;
			case '/':
				if (localYard.length() > 0) 
					s = s+localYard+"yd";
				if (localFeet.length() > 0) 
					s = s+" "+localFeet+"ft";
				if (localInch.length() > 0) 
					s = s+" "+localInch+"-";
				else s = s+" 0-";
				if (localNum.length() > 0) 
					s = s+" "+ccOperand.strToNumString(localNum)+"/";
				if (localEntry.length() > 0) 
					s = s+ccOperand.strToDenString(localEntry);
				else s = s+" ";
				s = s+"in";
				break;
			case 'I':
				if (localYard.length() > 0) 
					s = s+localYard+"yd";
				if (localFeet.length() > 0) 
					s = s+" "+localFeet+"ft";
				if (localEntry.length() > 0) 
				{
					// the entry is the numerator of a fraction being typed
					if (localInch.length() > 0) 
						s = s+" "+localInch+"-";
					s = s+" "+ccOperand.strToNumString(localEntry)+"/";
				}						
				else {
					if (localInch.length() > 0) 
						s = s+" "+localInch+"in";
				}
				break;
			// A unit suffix is shown only once digits follow it in entry.
			default:
				if (localEntry.length() > 0) 
				{
					s = s+localEntry;
					switch (this.lastEntryUnit()) {
						case '\0': break;
						case 'M': s = s+"m"; break;
						case 'l': s = s+"mile"; break;
						case 'm': 
							s = s+"mm"; 
							break;
						case 't': 
							s = s+"MT"; 
							break;
						case 'g': 
							s = s+"kg"; 
							break;
						case 'T': 
							s = s+"T"; 
							break;
						case '#': 
							s = s+"lb"; 
							break;
						case 'k': 
							s = s+"km"; 
							break;
						case 'c': 
							s = s+"cm"; 
							break;
						case 'A': 
							s = s+"acre";
							break;
						case 'b': 
							s = s+"bf"; 
							break;
						case 'd':
							s = s+this.firstEntryUnit(); 
						}
			}
			break;
		}
		// Squared or cubed powers get a superscript mark, except when the unit is itself an area
		// or a volume.
		switch (this.dim) {
			case dim_.Area: 
				if (!(this.firstEntryUnit() == 'A')) { 
					s = s+"\u00b2";
				}
				break;	// acre is already an area
			case dim_.Vol: 
				if (!(this.firstEntryUnit() == 'b')) { 
					s = s+"\u00b3";
				}
				break;	// board feet are already a volume
		}
		return s.trim();
	}							

	public void intoOperand(ccOperand f) {
		
		int d, m;
		double s;

		// dim is copied first, and the degrees case overrides it after clearing f.
		f.dim = this.dim;
		switch (this.lastEntryUnit()) {
			case 'Y': 
				f.setFromStrings(this.yard,this.entry,"","",""); 
				break;
			case 'F': 
				f.setFromStrings(this.yard,this.feet,this.entry,"",""); 
				break;
			case '/': 
				if (this.num.length() > 0) {
					// a missing or zero denominator takes the default fraction resolution
					if (this.entry.length() == 0 || Double.valueOf(this.entry).doubleValue() == 0) {
						// The default resolution is appended to this.entry itself, so the entry
						// keeps it. With resolution 16, "" becomes "16" and "0" becomes "016", and
						// both are read as 16.
						this.entry = this.entry+Global.bcPrefs.intForKey("_tmpFractRes");
					}
					f.setFromStrings(this.yard,this.feet,this.inch,this.num,this.entry); 
				}
				break;
			case 'I':
				// An inch entry is passed on only when no numerator is stored. Otherwise f keeps
				// only the dim set above.
				if (this.num.length() == 0) 
					f.setFromStrings(this.yard,this.feet,this.inch,"",""); 
				else
					return;
				break;
			case 'D':
				if (this.deg.length() > 0) 
					d = Integer.valueOf(this.deg);
				else 
					d = 0;
				if (this.min.length() > 0) 
					m = Integer.valueOf(this.min);
				else 
					m = 0;
				if (this.sec.length() > 0) 
					s = Integer.valueOf(this.sec);
				else 
					s = 0;

				// Example: 12° 30' 0" gives (12 + 30/60) × π/180 = 12.5 × π/180 ≈ 0.21817 radians.
				double r = (d+(m+(s/60))/60)*3.141592653589793/180;					// turn entry fields into radians
				f.clear();
				f.val = r;
				f.dim = dim_.Ang;
				f.units = "D";
				break;
		default: 
			// A plain or metric or weight entry is parsed as a quantity and then turned into the
			// unit of the last key, chosen by dim.
			f.setFromQuantityString(this.entry);
			switch (this.dim) {
				case dim_.Len:
					f.turnQtyIntoLen(this.lastEntryUnit());
					break;
				case dim_.Area:
					f.turnQtyIntoArea(this.lastEntryUnit());
					break;
				case dim_.Vol:
					f.turnQtyIntoVol(this.lastEntryUnit());
					break;
				case dim_.Wt:
					f.turnQtyIntoWt(this.lastEntryUnit());
					break;
				default: break;
			}
		}

		// Applies to every case that reaches here, including degrees.
		f.val *= this.sign;		// apply sign
	}
	
	public void fromBundleString(String bundle) {
		
		// Cleared first, so tokens missing from a short bundle keep their defaults.
		this.clear();
		
		if (bundle != null && !bundle.equals("")) 
		{
			// Tokens come in the order toBundleString writes them, split on whitespace. A
			// non-integer sign or dim token makes Integer.valueOf throw NumberFormatException.
			StringTokenizer tokens = new StringTokenizer(bundle);

			if (tokens.hasMoreTokens()) this.yard = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.feet = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.inch = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.num = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.entry = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.sign = Integer.valueOf(tokens.nextToken());
			if (tokens.hasMoreTokens()) this.dim = Integer.valueOf(tokens.nextToken());
			if (tokens.hasMoreTokens()) this.units = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.deg = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.min = tokens.nextToken();
			if (tokens.hasMoreTokens()) this.sec = tokens.nextToken();
		}
		// The "0" placeholders that stand for empty fields become empty again. A value that was
		// truly "0" comes back empty as well.
		if (this.yard.equals("0")) this.yard = "";
		if (this.inch.equals("0")) this.inch = "";
		if (this.feet.equals("0")) this.feet = "";
		if (this.num.equals("0")) this.num = "";
		if (this.entry.equals("0")) this.entry = "";
		if (this.deg.equals("0")) this.deg = "";
		if (this.min.equals("0")) this.min = "";
		if (this.sec.equals("0")) this.sec = "";
} 

	/**
	 * Order: yard feet inch num entry sign dim units, newline-ended. Empty fields are written as
	 * "0" so positions never shift. Empty units leaves the last token off. A degrees entry, whose
	 * units are never empty, then adds its degrees, minutes and seconds.
	 */
	public String toBundleString() {

		String s= "";
		if (this.yard.length()> 0) s=s+this.yard+ " "; else s=s+"0 ";
		if (this.feet.length()> 0) s=s+this.feet+ " "; else s=s+"0 ";
		if (this.inch.length()> 0) s=s+this.inch+ " "; else s=s+"0 ";
		if (this.num.length()> 0) s=s+this.num+ " "; else s=s+"0 ";
		if (this.entry.length()> 0) s=s+this.entry+ " "; else s=s+"0 ";
		// Example: yard "5", feet "2" and units "YF" give "5 2 0 0 0 1 ", then dim's integer, then
		// "YF".
		s=s+this.sign+" ";
		s=s+this.dim+" ";
		s=s+this.units;
		if (this.lastEntryUnit() == 'D')
			s=s+" "+(this.deg.length()>0 ? this.deg : "0")+" "+(this.min.length()>0 ? this.min : "0")+" "+(this.sec.length()>0 ? this.sec : "0");
		s=s+"\n";
		return s;
	}

}
