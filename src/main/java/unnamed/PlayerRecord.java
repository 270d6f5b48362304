/*
 * Keeps per-category counts for one map and year together with a running points total. The add
 * methods raise a count and the total together, and writeData stores every field under format 22.
 * readData accepts that format and older ones, and writeXml renders the record as one P element
 * listing only the counts above zero. hasChanges tells whether the record holds anything worth
 * keeping.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PlayerRecord implements Persistable {

	private int year;
	private int map;
	private int pmCount;
	private int prCount;
	private int psCount;
	private int maCount;
	private int ivCount;
	private int spCount;
	private int suCount;
	private int total;
	private int abCount;
	private int abcCount;
	private int cuCount;
	private int ccCount;
	private int fuCount;
	private int arCount;
	private int arcCount;
	private int crCount;
	
	/**
	 * Set by addAb, addAr and addFu, so a record can count as changed even with a total of zero.
	 */
	private boolean changed;
	
	public PlayerRecord() {
		changed = false;
	}
	
	public PlayerRecord(int map, int year) {
		this.changed = false;
		this.map = map;
		this.year = year;
	}

	/**
	 * Emits the P element with map, year and total attributes, then one child per count above zero
	 * with the count as v, e.g. <PM v="2"/>. Children follow their own order, not the field order,
	 * and only digits are written as values.
	 */
	public void writeXml(OutputStream os) throws IOException {
		
		String charset = TextEncoding.getCharset();
		
		os.write("<P m=\"".getBytes(charset));
		os.write(Integer.toString(map).getBytes(charset));
		os.write("\" y=\"".getBytes(charset));
		os.write(Integer.toString(year).getBytes(charset));
		os.write("\" t=\"".getBytes(charset));
		os.write(Integer.toString(total).getBytes(charset));
		os.write("\">".getBytes(charset));
		
		if (pmCount > 0){
			os.write("<PM v=\"".getBytes(charset));
			os.write(Integer.toString(pmCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (prCount > 0){
			os.write("<PR v=\"".getBytes(charset));
			os.write(Integer.toString(prCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (psCount > 0){
			os.write("<PS v=\"".getBytes(charset));
			os.write(Integer.toString(psCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (maCount > 0){
			os.write("<MA v=\"".getBytes(charset));
			os.write(Integer.toString(maCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (ivCount > 0){
			os.write("<IV v=\"".getBytes(charset));
			os.write(Integer.toString(ivCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (spCount > 0){
			os.write("<SP v=\"".getBytes(charset));
			os.write(Integer.toString(spCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}
		
		if(suCount > 0){
			os.write("<SU v=\"".getBytes(charset));
			os.write(Integer.toString(suCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (cuCount > 0){
			os.write("<CU v=\"".getBytes(charset));
			os.write(Integer.toString(cuCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (abCount > 0){
			os.write("<AB v=\"".getBytes(charset));
			os.write(Integer.toString(abCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}
		
		if (abcCount > 0){
			os.write("<ABC v=\"".getBytes(charset));
			os.write(Integer.toString(abcCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}
		
		if (ccCount > 0){
			os.write("<CC v=\"".getBytes(charset));
			os.write(Integer.toString(ccCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (arCount > 0){
			os.write("<AR v=\"".getBytes(charset));
			os.write(Integer.toString(arCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}
		
		if (arcCount > 0){
			os.write("<ARC v=\"".getBytes(charset));
			os.write(Integer.toString(arcCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}
		if (crCount > 0){
			os.write("<CR v=\"".getBytes(charset));
			os.write(Integer.toString(crCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		if (fuCount > 0){
			os.write("<FU v=\"".getBytes(charset));
			os.write(Integer.toString(fuCount).getBytes(charset));
			os.write("\"/>".getBytes(charset));
		}

		os.write("</P>".getBytes(charset));
		
	}
	public void readData(DataInputStream dis) throws IOException {
		
		// records up to version 15 carry no version number and start with the map
		int version = dis.readInt();
		
		// Formats 16 to 20 keep an unused int after ivCount. Format 21 drops it and adds fuCount,
		// arCount and crCount, and 22 adds changed, abcCount and arcCount. Fields absent from an
		// older format keep their current values, which are 0 or false on a fresh record.
		if(version > 15){
			year = dis.readInt();
			map = dis.readInt();
			pmCount = dis.readInt();
			prCount = dis.readInt();
			psCount = dis.readInt();
			maCount = dis.readInt();
			ivCount = dis.readInt();
			
			if(version < 21){
				dis.readInt();
			}
			
			spCount = dis.readInt();
			suCount = dis.readInt();
			abCount = dis.readInt();
			cuCount = dis.readInt();
			ccCount = dis.readInt();
			total = dis.readInt();
			
			if(version >= 21){
				fuCount = dis.readInt();
				arCount = dis.readInt();
				crCount = dis.readInt();
				
				if (version >= 22){
					changed = dis.readBoolean();
					abcCount = dis.readInt();
					arcCount = dis.readInt();
				}
			}
			
		} else {
			// The oldest layout stores fields in another order, with one unused int after ivCount
			// and another after spCount.
			map = version;
			ivCount = dis.readInt();
			dis.readInt();
			pmCount = dis.readInt();
			maCount = dis.readInt();
			prCount = dis.readInt();
			psCount = dis.readInt();
			spCount = dis.readInt();
			dis.readInt();
			total = dis.readInt();
			year = dis.readInt();
		}
	}

	public void writeData(DataOutputStream dos) throws IOException {
		// Always writes format 22, so readData reads it back through the version-22 branch with
		// the same field order.
		dos.writeInt(22);
		
		dos.writeInt(year);
		dos.writeInt(map);
		dos.writeInt(pmCount);
		dos.writeInt(prCount);
		dos.writeInt(psCount);
		dos.writeInt(maCount);
		dos.writeInt(ivCount);
		dos.writeInt(spCount);
		dos.writeInt(suCount);
		dos.writeInt(abCount);
		dos.writeInt(cuCount);
		dos.writeInt(ccCount);
		dos.writeInt(total);
		dos.writeInt(fuCount);
		dos.writeInt(arCount);
		dos.writeInt(crCount);
		dos.writeBoolean(changed);
		dos.writeInt(abcCount);
		dos.writeInt(arcCount);
	}
	
	/**
	 * Replaces the count but adds the value to the total, so setCcCount(3) then setCcCount(5)
	 * leaves ccCount 5 and total raised by 8.
	 */
	public void setCcCount(int ccCount) {
		this.ccCount = ccCount;
		this.total += ccCount;
	}

	public void addPm(int points) {
		pmCount++;
		total += points;
	}

	public void addPr(int points) {
		prCount++;
		total += points;
	}

	public void addPs(int points) {
		psCount++;
		total += points;
	}

	public void addMa(int points) {
		maCount++;
		total += points;
	}

	public void addIv(int points) {
		ivCount++;
		total += points;
	}

	public void addSp(int points) {
		spCount++;
		total += points;
	}
	
	/**
	 * Adds points without counting any category.
	 */
	public void addValue(int value){
		total += value;
	}
		
	public void addSu(int points){
		suCount++;
		total += points;
	}
	
	/**
	 * cu and abc accumulate by the given amounts while abCount counts calls. For example, addAb(2,
	 * 1, 10) twice gives cuCount 4, abcCount 2, abCount 2 and total up by 20.
	 */
	public void addAb(int cu, int abc, int points){
		cuCount += cu;
		abCount++;
		abcCount += abc;
		total += points;
		changed = true;
	}
	
	/**
	 * Same pattern as addAb, for crCount, arcCount and arCount.
	 */
	public void addAr(int cr, int arc, int points){
		crCount += cr;
		arCount++;
		arcCount += arc;
		total += points;
		changed = true;
	}
	
	public void addFu(int points){
		fuCount++;
		total += points;
		changed = true;
	}
	
	public int getTotal() {
		return total;
	}
	
	/**
	 * True for a positive total, or when changed was set, either by those add methods or from
	 * stored data. A record with a total of zero or below and no such flag counts as empty.
	 */
	public boolean hasChanges() {
		return total > 0 || changed;
	}
	public int getMap() {
		return this.map;
	}
	
	public int getYear(){
		return year;
	}
}
