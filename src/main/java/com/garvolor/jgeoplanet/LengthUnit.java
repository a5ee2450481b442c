/*
 * Length units, each carrying its size in metres and a Dx built from 1.0 and itself.
 */
package com.garvolor.jgeoplanet;

/**
 * Measures of length.
 * 
 */
public enum LengthUnit {
	
	METRE(1),
	
	KILOMETRE(1000), 
	
	MILE(1609.344);
	
	public final double metres;

	public final Dx converter;
	
	LengthUnit(double metres) {
		this.metres = metres;
		converter = new Dx(1.0, this);
	}
	
}
