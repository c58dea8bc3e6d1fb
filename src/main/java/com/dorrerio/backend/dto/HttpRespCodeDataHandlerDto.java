/*
 * Holds one integer tally per HTTP status code for a fixed set of codes from 100 to 505, and
 * renders the tallies above zero as a single pipe-delimited line. Callers fill the tallies through
 * the setters and then call toString. toString walks the per-code string getters in ascending code
 * order and joins their fragments after a fixed "2|%d" prefix. Each string getter emits a fragment
 * only for a positive count, so zero tallies leave no trace and the line length varies with how
 * many codes were seen. The only state is the tally fields themselves, and nothing in the class
 * resets them.
 */
package com.dorrerio.backend.dto;

/**
 * A plain mutable holder with no constructor logic. Every tally starts at the int default of 0, so
 * a fresh instance renders as "2|%d" followed by a newline.
 */
public class HttpRespCodeDataHandlerDto {
	
	/**
	 * There is one tally per listed status code, and codes with no field here, such as 308 or 418,
	 * cannot be recorded in this object. The values are plain ints with no range check. A negative
	 * value is stored as given but is never printed, because the string getters test for a
	 * positive count.
	 */
	private int _100Count;
	private int _101Count;
	private int _200Count;
	private int _201Count;
	private int _202Count;
	private int _203Count;
	private int _204Count;
	private int _205Count;
	private int _206Count;
	private int _300Count;
	private int _301Count;
	private int _302Count;
	private int _303Count;
	private int _304Count;
	private int _305Count;
	private int _306Count;
	private int _307Count;
	private int _400Count;
	private int _401Count;
	private int _402Count;
	private int _403Count;
	private int _404Count;
	private int _405Count;
	private int _406Count;
	private int _407Count;
	private int _408Count;
	private int _409Count;
	private int _410Count;
	private int _411Count;
	private int _412Count;
	private int _413Count;
	private int _414Count;
	private int _415Count;
	private int _416Count;
	private int _417Count;
	private int _500Count;
	private int _501Count;
	private int _502Count;
	private int _503Count;
	private int _504Count;
	private int _505Count;

	/**
	 * Each getter and setter reads or overwrites a single tally but never adds to it. A caller
	 * that counts responses must read, increment and set the value back, and this class does not
	 * synchronize that read-modify-write sequence.
	 */
	public int get_100Count() {
	return _100Count;
	}

	public void set_100Count(int _100Count) {
		this._100Count = _100Count;
	}

	public int get_101Count() {
		return _101Count;
	}

	public void set_101Count(int _101Count) {
		this._101Count = _101Count;
	}

	public int get_200Count() {
		return _200Count;
	}

	public void set_200Count(int _200Count) {
		this._200Count = _200Count;
	}

	public int get_201Count() {
		return _201Count;
	}

	public void set_201Count(int _201Count) {
		this._201Count = _201Count;
	}

	public int get_202Count() {
		return _202Count;
	}

	public void set_202Count(int _202Count) {
		this._202Count = _202Count;
	}

	public int get_203Count() {
		return _203Count;
	}

	public void set_203Count(int _203Count) {
		this._203Count = _203Count;
	}

	public int get_204Count() {
		return _204Count;
	}

	public void set_204Count(int _204Count) {
		this._204Count = _204Count;
	}

	public int get_205Count() {
		return _205Count;
	}

	public void set_205Count(int _205Count) {
		this._205Count = _205Count;
	}

	public int get_206Count() {
		return _206Count;
	}

	public void set_206Count(int _206Count) {
		this._206Count = _206Count;
	}

	public int get_300Count() {
		return _300Count;
	}

	public void set_300Count(int _300Count) {
		this._300Count = _300Count;
	}

	public int get_301Count() {
		return _301Count;
	}

	public void set_301Count(int _301Count) {
		this._301Count = _301Count;
	}

	public int get_302Count() {
		return _302Count;
	}

	public void set_302Count(int _302Count) {
		this._302Count = _302Count;
	}

	public int get_303Count() {
		return _303Count;
	}

	public void set_303Count(int _303Count) {
		this._303Count = _303Count;
	}

	public int get_304Count() {
		return _304Count;
	}

	public void set_304Count(int _304Count) {
		this._304Count = _304Count;
	}

	public int get_305Count() {
		return _305Count;
	}

	public void set_305Count(int _305Count) {
		this._305Count = _305Count;
	}

	public int get_306Count() {
		return _306Count;
	}

	public void set_306Count(int _306Count) {
		this._306Count = _306Count;
	}

	public int get_307Count() {
		return _307Count;
	}

	public void set_307Count(int _307Count) {
		this._307Count = _307Count;
	}

	public int get_400Count() {
		return _400Count;
	}

	public void set_400Count(int _400Count) {
		this._400Count = _400Count;
	}

	public int get_401Count() {
		return _401Count;
	}

	public void set_401Count(int _401Count) {
		this._401Count = _401Count;
	}

	public int get_402Count() {
		return _402Count;
	}

	public void set_402Count(int _402Count) {
		this._402Count = _402Count;
	}

	public int get_403Count() {
		return _403Count;
	}

	public void set_403Count(int _403Count) {
		this._403Count = _403Count;
	}

	public int get_404Count() {
		return _404Count;
	}

	public void set_404Count(int _404Count) {
		this._404Count = _404Count;
	}

	public int get_405Count() {
		return _405Count;
	}

	public void set_405Count(int _405Count) {
		this._405Count = _405Count;
	}

	public int get_406Count() {
		return _406Count;
	}

	public void set_406Count(int _406Count) {
		this._406Count = _406Count;
	}

	public int get_407Count() {
		return _407Count;
	}

	public void set_407Count(int _407Count) {
		this._407Count = _407Count;
	}

	public int get_408Count() {
		return _408Count;
	}

	public void set_408Count(int _408Count) {
		this._408Count = _408Count;
	}

	public int get_409Count() {
		return _409Count;
	}

	public void set_409Count(int _409Count) {
		this._409Count = _409Count;
	}

	public int get_410Count() {
		return _410Count;
	}

	public void set_410Count(int _410Count) {
		this._410Count = _410Count;
	}

	public int get_411Count() {
		return _411Count;
	}

	public void set_411Count(int _411Count) {
		this._411Count = _411Count;
	}

	public int get_412Count() {
		return _412Count;
	}

	public void set_412Count(int _412Count) {
		this._412Count = _412Count;
	}

	public int get_413Count() {
		return _413Count;
	}

	public void set_413Count(int _413Count) {
		this._413Count = _413Count;
	}

	public int get_414Count() {
		return _414Count;
	}

	public void set_414Count(int _414Count) {
		this._414Count = _414Count;
	}

	public int get_415Count() {
		return _415Count;
	}

	public void set_415Count(int _415Count) {
		this._415Count = _415Count;
	}

	public int get_416Count() {
		return _416Count;
	}

	public void set_416Count(int _416Count) {
		this._416Count = _416Count;
	}

	public int get_417Count() {
		return _417Count;
	}

	public void set_417Count(int _417Count) {
		this._417Count = _417Count;
	}

	public int get_500Count() {
		return _500Count;
	}

	public void set_500Count(int _500Count) {
		this._500Count = _500Count;
	}

	public int get_501Count() {
		return _501Count;
	}

	public void set_501Count(int _501Count) {
		this._501Count = _501Count;
	}

	public int get_502Count() {
		return _502Count;
	}

	public void set_502Count(int _502Count) {
		this._502Count = _502Count;
	}

	public int get_503Count() {
		return _503Count;
	}

	public void set_503Count(int _503Count) {
		this._503Count = _503Count;
	}

	public int get_504Count() {
		return _504Count;
	}

	public void set_504Count(int _504Count) {
		this._504Count = _504Count;
	}

	public int get_505Count() {
		return _505Count;
	}

	public void set_505Count(int _505Count) {
		this._505Count = _505Count;
	}

	/**
	 * Each Str getter builds the fragment that toString appends for one code: "|", the code, a
	 * colon and the tally. For example, a _100Count of 3 gives "|100:3". A tally of 0 or below
	 * returns the empty string, so that code is left out of the output rather than shown as zero.
	 */
	public String get_100CountStr() {
		if(_100Count>0){
			return "|100:"+_100Count;
		}
		// Returns the empty string rather than null, so the StringBuilder.append call in toString
		// adds nothing instead of the text "null".
		return "";
	}

	public String get_101CountStr() {
		if(_101Count>0){
			return "|101:"+_101Count;
		}
		return "";
	}

	public String get_200CountStr() {
		if(_200Count>0){
			return "|200:"+_200Count;
		}
		return "";
	}

	public String get_201CountStr() {
		if(_201Count>0){
			return "|201:"+_201Count;
		}
		return "";
	}

	public String get_202CountStr() {
		if(_202Count>0){
			return "|202:"+_202Count;
		}
		return "";
	}

	public String get_203CountStr() {
		if(_203Count>0){
			return "|203:"+_203Count;
		}
		return "";
	}

	public String get_204CountStr() {
		if(_204Count>0){
			return "|204:"+_204Count;
		}
		return "";
	}

	public String get_205CountStr() {
		if(_205Count>0){
			return "|205:"+_205Count;
		}
		return "";
	}

	public String get_206CountStr() {
		if(_206Count>0){
			return "|206:"+_206Count;
		}
		return "";
	}

	public String get_300CountStr() {
		if(_300Count>0){
			return "|300:"+_300Count;
		}
		return "";
	}

	public String get_301CountStr() {
		if(_301Count>0){
			return "|301:"+_301Count;
		}
		return "";
	}

	public String get_302CountStr() {
		if(_302Count>0){
			return "|302:"+_302Count;
		}
		return "";
	}

	public String get_303CountStr() {
		if(_303Count>0){
			return "|303:"+_303Count;
		}
		return "";
	}

	public String get_304CountStr() {
		if(_304Count>0){
			return "|304:"+_304Count;
		}
		return "";
	}

	public String get_305CountStr() {
		if(_305Count>0){
			return "|305:"+_305Count;
		}
		return "";
	}

	public String get_306CountStr() {
		if(_306Count>0){
			return "|306:"+_306Count;
		}
		return "";
	}

	public String get_307CountStr() {
		if(_307Count>0){
			return "|307:"+_307Count;
		}
		return "";
	}

	/**
	 * The client-error fragments use the same positive-count test. With _404Count at 2 and
	 * _400Count at 0, this range produces only "|404:2".
	 */
	public String get_400CountStr() {
		if(_400Count>0){
			return "|400:"+_400Count;
		}
		return "";
	}

	public String get_401CountStr() {
		if(_401Count>0){
			return "|401:"+_401Count;
		}
		return "";
	}

	public String get_402CountStr() {
		if(_402Count>0){
			return "|402:"+_402Count;
		}
		return "";
	}

	public String get_403CountStr() {
		if(_403Count>0){
			return "|403:"+_403Count;
		}
		return "";
	}

	public String get_404CountStr() {
		if(_404Count>0){
			return "|404:"+_404Count;
		}
		return "";
	}

	public String get_405CountStr() {
		if(_405Count>0){
			return "|405:"+_405Count;
		}
		return "";
	}

	public String get_406CountStr() {
		if(_406Count>0){
			return "|406:"+_406Count;
		}
		return "";
	}

	public String get_407CountStr() {
		if(_407Count>0){
			return "|407:"+_407Count;
		}
		return "";
	}

	public String get_408CountStr() {
		if(_408Count>0){
			return "|408:"+_408Count;
		}
		return "";
	}

	public String get_409CountStr() {
		if(_409Count>0){
			return "|409:"+_409Count;
		}
		return "";
	}

	public String get_410CountStr() {
		if(_410Count>0){
			return "|410:"+_410Count;
		}
		return "";
	}

	public String get_411CountStr() {
		if(_411Count>0){
			return "|411:"+_411Count;
		}
		return "";
	}

	public String get_412CountStr() {
		if(_412Count>0){
			return "|412:"+_412Count;
		}
		return "";
	}

	public String get_413CountStr() {
		if(_413Count>0){
			return "|413:"+_413Count;
		}
		return "";
	}

	public String get_414CountStr() {
		if(_414Count>0){
			return "|414:"+_414Count;
		}
		return "";
	}

	public String get_415CountStr() {
		if(_415Count>0){
			return "|415:"+_415Count;
		}
		return "";
	}

	public String get_416CountStr() {
		if(_416Count>0){
			return "|416:"+_416Count;
		}
		return "";
	}

	public String get_417CountStr() {
		if(_417Count>0){
			return "|417:"+_417Count;
		}
		return "";
	}

	/**
	 * The server-error fragments are appended last in toString, so a line holding both 4xx and 5xx
	 * tallies lists the 4xx codes first.
	 */
	public String get_500CountStr() {
		if(_500Count>0){
			return "|500:"+_500Count;
		}
		return "";
	}

	public String get_501CountStr() {
		if(_501Count>0){
			return "|501:"+_501Count;
		}
		return "";
	}

	public String get_502CountStr() {
		if(_502Count>0){
			return "|502:"+_502Count;
		}
		return "";
	}

	public String get_503CountStr() {
		if(_503Count>0){
			return "|503:"+_503Count;
		}
		return "";
	}

	public String get_504CountStr() {
		if(_504Count>0){
			return "|504:"+_504Count;
		}
		return "";
	}

	public String get_505CountStr() {
		if(_505Count>0){
			return "|505:"+_505Count;
		}
		return "";
	}

	
	/**
	 * Builds the summary line: the literal "2|%d" header, then every non-empty per-code fragment
	 * in ascending code order, then a newline. For example, with _200Count 5, _304Count 1,
	 * _503Count 2 and all other tallies 0, the result is "2|%d|200:5|304:1|503:2\n". Because zero
	 * tallies vanish, anything reading this line must take the code from each "code:count" pair
	 * rather than rely on position.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		
		// The "%d" is appended as literal text, and this method never fills it in. The leading "2"
		// differs from the "3" that starts the line built by TransDataHandlerDataDto.
		sb.append("2|%d");
		// The order of these appends, not the field order, fixes the order of codes in the output.
		// Adding a code needs a field, its getter and setter, a Str getter, and an append placed
		// at its sorted position here.
		sb.append(get_100CountStr());
		sb.append(get_101CountStr());
		sb.append(get_200CountStr());
		sb.append(get_201CountStr());
		sb.append(get_202CountStr());
		sb.append(get_203CountStr());
		sb.append(get_204CountStr());
		sb.append(get_205CountStr());
		sb.append(get_206CountStr());
		sb.append(get_300CountStr());
		sb.append(get_301CountStr());
		sb.append(get_302CountStr());
		sb.append(get_303CountStr());
		sb.append(get_304CountStr());
		sb.append(get_305CountStr());
		sb.append(get_306CountStr());
		sb.append(get_307CountStr());
		sb.append(get_400CountStr());
		sb.append(get_401CountStr());
		sb.append(get_402CountStr());
		sb.append(get_403CountStr());
		sb.append(get_404CountStr());
		sb.append(get_405CountStr());
		sb.append(get_406CountStr());
		sb.append(get_407CountStr());
		sb.append(get_408CountStr());
		sb.append(get_409CountStr());
		sb.append(get_410CountStr());
		sb.append(get_411CountStr());
		sb.append(get_412CountStr());
		sb.append(get_413CountStr());
		sb.append(get_414CountStr());
		sb.append(get_415CountStr());
		sb.append(get_416CountStr());
		sb.append(get_417CountStr());
		sb.append(get_500CountStr());
		sb.append(get_501CountStr());
		sb.append(get_502CountStr());
		sb.append(get_503CountStr());
		sb.append(get_504CountStr());
		sb.append(get_505CountStr());
		// A single trailing newline ends the record, so several rendered objects written one after
		// another stay on separate lines.
		sb.append("\n");
		return sb.toString();
	}
	
	
	
	

}
