/*
 * Holds a done/total count and reports progress as a whole-number percentage, truncated toward
 * zero.
 */
package unnamed;

public final class FileInfo {	
	
	public int done =0;
	public int total =0;
	
	public String percentText(){
		return (new StringBuffer().append(done*100/total).append("%")).toString();
	}
	public int percent() {
		return (int)(done*100/total);
	}
}
