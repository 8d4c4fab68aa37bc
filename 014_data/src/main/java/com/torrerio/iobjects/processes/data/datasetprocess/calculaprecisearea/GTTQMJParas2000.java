/*
 * Holds the constants for the Gauss-plane area calculation and three parameter sets selected by
 * CoordinateSystemType. InitializeSpatialReferenceParameters picks a set by the enum ordinal and
 * always fills the private values read through the getters. Among the protected L_AREACAL_ fields
 * that subclasses compute with, only L_AREACAL_PI changes for XiAn80, and the full set is
 * overwritten only for CGCS2000. The no-arg constructor applies CGCS2000; the other constructor
 * applies the given type.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;


public class GTTQMJParas2000 {
	/**
	 * The switch maps these constants by ordinal, so reordering or inserting constants changes
	 * which parameter set each one receives.
	 */
	public enum CoordinateSystemType {Beijing54,XiAn80,CGCS2000};

	/**
	 * These initial values stay in force except where the XiAn80 or CGCS2000 branch rewrites them.
	 */
	protected double L_AREACAL_PI = 3.14159265358979 ;
	protected int L_AREACAL_Y0 = 500000 ;
	protected double L_AREACAL_RH0 = 206264.8062471 ;

	protected double L_AREACAL_ARADIUS = 6378140.0 ;
	protected double L_AREACAL_BRADIUS = 6356755.29 ;
	protected double L_AREACAL_AF = 0.0033528131779 ;
	protected double L_AREACAL_E1 = 6.69438499958795e-3 ;
	protected 	double L_AREACAL_E2 = 6.73950181947292e-3 ;

	protected 	double L_AREACAL_C = 6399596.65198801;
	protected double  L_AREACAL_K0 = 1.57048687472752e-7   ;
	protected double  L_AREACAL_K1 = 0.00505250559291393   ;
	protected double  L_AREACAL_K2 = 2.98473350966158e-5   ;
	protected double  L_AREACAL_K3 = 2.41627215981336e-7   ;
	protected double  L_AREACAL_K4 = 2.22241909461273e-9   ;
	/**
	 * Set only by InitializeSpatialReferenceParameters and read only through the getters below.
	 */
	private double a1;
	private double a2;
	private double a3;
	private double a4;
	private double aRadius;
	private double bRadius;
	private double f;
    public double getA1(){ return a1;}
    public double getA2(){ return a2;}
    public double getA3(){ return a3;}
    public double getA4(){ return a4;}
    public double getARaduis(){ return aRadius;	}
    public double getBRaduis(){ return bRadius;	}
    public double getF(){ return f;	}
    private 	CoordinateSystemType coordinateSystemType;
    public  void InitializeSpatialReferenceParameters(CoordinateSystemType type)
    {
        coordinateSystemType=type;
        // A null type throws NullPointerException here.
        switch (coordinateSystemType.ordinal())
        {
            case 0:
            {
                a1 = 111134.8611;
                a2 = -16036.4803;
                a3 = 16.8281;
                a4 = -0.022;
                aRadius = 6378245.0;
                bRadius = 6356863.02;
                f = 298.3;
            }
            break;
            case 1:
            {
                a1 = 111133.0047;
                a2 = -16038.5282;
                a3 = 16.8326;
                a4 = -0.022;
                aRadius = 6378140.0;
                bRadius = 6356755.29;
                f = 298.257;
                // Among the protected fields, this branch changes only L_AREACAL_PI.
                L_AREACAL_PI = 3.1415926536;
            }
            break;
            case 2:
            {
                a1 = 111132.9525;
                a2 = -16038.50866;
                a3 = 16.83261;
                a4 = -0.022;
                aRadius = 6378137.0;
                bRadius = 6356752.31414036;
                f = 298.257222101;

                // Only this branch rewrites the ellipsoid and series constants. A later call with
                // another type does not restore their initial values.
                L_AREACAL_PI = 3.14159265358979;
                L_AREACAL_E1 = 6.6943800229e-3 ;
                L_AREACAL_E2 = 6.73949677548e-3 ;
                L_AREACAL_ARADIUS = 6378137.0 ;
                L_AREACAL_BRADIUS = 6356752.31414036 ;


                L_AREACAL_C = 6399593.62586;
                L_AREACAL_K0 = 1.57048761144159e-7  ;
                L_AREACAL_K1 = 0.00505250178820567   ;
                L_AREACAL_K2 = 2.98472900956587e-5   ;
                L_AREACAL_K3 = 2.41626669230084e-7   ;
                L_AREACAL_K4 = 2.22241238938534e-9   ;

            }
            break;
            // No constant reaches default while the enum has three members; it repeats the first
            // parameter set.
            default:
            {
                a1 = 111134.8611;
                a2 = -16036.4803;
                a3 = 16.8281;
                a4 = -0.022;
                aRadius = 6378245.0;
                bRadius = 6356863.02;
                f = 298.3;
            }
            break;

        }



    }
    public GTTQMJParas2000() {
        InitializeSpatialReferenceParameters(CoordinateSystemType.CGCS2000);
    }
    /**
     * This constructor does not pass through the no-arg one. For Beijing54 or XiAn80, the
     * L_AREACAL_ fields therefore keep their initial values, apart from PI for XiAn80.
     */
    public GTTQMJParas2000(CoordinateSystemType CoordinateSystemType) {

        InitializeSpatialReferenceParameters(CoordinateSystemType);
    }
}
