/*
 * Holds three cell values, T, F and * (any), for a 3x3 relationship matrix and converts between
 * that matrix and a nine-character string in row-major order; parse reads single symbols,
 * parseMatrix builds the matrix from them, and toMatrixString reverses it.
 */
package com.torrerio.data;

class RelationValue extends Enum {
	private RelationValue(int pos1, int pos2) {
		super(pos1, pos2);
	}

	public static final RelationValue ANY = new RelationValue(1, 1);
	public static final RelationValue TRUE_VALUE = new RelationValue(2, 2);
	public static final RelationValue FALSE_VALUE = new RelationValue(3, 3);

	private String toSymbol() {
		if (this.equals(ANY)) {
			return "*";
		} else if (this.equals(TRUE_VALUE)) {
			return "T";
		} else if (this.equals(FALSE_VALUE)) {
			return "F";
		} else {
			return "";
		}
	}

	/**
	 * Takes exactly one character, case-insensitively, so "t" gives TRUE_VALUE; a longer string or
	 * an unknown character returns null.
	 */
	final static RelationValue parse(String value) {
		if (value.length() != 1) {
			return null;
		}

		if (value.equalsIgnoreCase("T")) {
			return TRUE_VALUE;
		}
		
	    if (value.equalsIgnoreCase("F")) {
			return FALSE_VALUE;
		}
	    
	    if (value.equalsIgnoreCase("*")) {
			return ANY;
		}
	    
		return null;
	}

	final static RelationValue[][] parseMatrix(String matrixString) {
		if (matrixString.length() != 9) {
			return null;
		}

		RelationValue[][] result = new RelationValue[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Row-major indexing: "T*F******" puts T at [0][0] and F at [0][2]; an
				// unrecognized character leaves a null cell instead of failing the whole parse.
				char value = matrixString.charAt(i * 3 + j);
                result[i][j] = RelationValue.parse(String.valueOf(value)); 
			}
		}

		return result;
	}

	final static String toMatrixString(RelationValue[][] matrix) {
		// Returns the empty string when QueryParameter.isValidMatrix rejects the matrix or the
		// first row is not three wide; otherwise nine symbols that parseMatrix reads back.
		if (!QueryParameter.isValidMatrix(matrix)) {
			return "";
		}
		String result = "";
		if (matrix.length == 3 && matrix[0].length == 3) {	
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					buffer.append(matrix[i][j].toSymbol());
				}
			}
			result = buffer.toString();
		}
		return result;
	}

}
