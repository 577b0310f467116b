/*
 * Immutable-style key identifying a PDF indirect object by its object number and generation, built
 * directly or from either reference type; equality compares both fields.
 */
package com.itextpdf.text.pdf;

public class RefKey {
	
	int number;
	int generation;
	
	RefKey(int number, int generation) {
		this.number = number;
		this.generation = generation;
	}

	public RefKey(PdfIndirectReference ref) { 
		number = ref.getNumber();
		generation = ref.getGeneration();
	}

	RefKey(PRIndirectReference ref) {
		number = ref.getNumber();
		generation = ref.getGeneration();
	}
	
	public int hashCode() {
		// Generation occupies the upper bits, for example number 5, generation 1 gives 65536 + 5 =
		// 65541; distinct keys may still share a hash.
		return (generation<<16) + number;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof RefKey == false)
			return false;
		RefKey other = (RefKey)obj;
		return this.generation == other.generation && this.number == other.number; 		
	}
	
	public String toString() {
		return Integer.toString(number) + " " + generation;
	}
}
