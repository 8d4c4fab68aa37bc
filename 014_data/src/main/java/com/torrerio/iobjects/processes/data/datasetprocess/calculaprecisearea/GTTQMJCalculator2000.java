/*
 * Computes the ellipsoidal area of a region stored in Gauss plane coordinates: a point's X carries
 * the false easting and its Y the northing. doubleGlobalArea walks the parts and adds or subtracts
 * each ring by its topology flag. For each ring, calculateCurveArea cuts every edge into pieces of
 * at most 70 units, inverse-projects both ends of each piece with gaussXyToBl, and sums the
 * stripArea terms. The central meridian reaches calculateCurveArea through the CentralMeridian
 * field, so doubleGlobalArea must set it first. All constants come from the inherited L_AREACAL_
 * fields.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GTTQMJCalculator2000  extends GTTQMJParas2000{
    /**
     * Central meridian in degrees, written by doubleGlobalArea and read by calculateCurveArea in
     * place of its own CentralMeridian parameter.
     */
    private double CentralMeridian = 0.0;
    private int zone = -1;
    private String label;
    private boolean initialized;
    public GTTQMJCalculator2000()
    {
        initialized = false;
    }

    /**
     * The implicit super() runs the parent's no-arg constructor first, which loads the CGCS2000
     * branch. The L_AREACAL_ fields read here therefore always hold that branch's values, and the
     * given type changes only the values reached through the parent's getters.
     */
    public GTTQMJCalculator2000(CoordinateSystemType CoordinateSystemType)
    {
        InitializeSpatialReferenceParameters(CoordinateSystemType);
        initialized = false;
    }

    /**
     * Parts flagged 1 in getPartTopo add their ring area and every other flag subtracts it, so
     * holes reduce the total. A null region or any exception yields 0.0 rather than a partial sum.
     */
    public double doubleGlobalArea(GeoRegion Geometry, double CentralMeridian, double dStripNum)
    {
        double area = 0;
        try
        {
            this.CentralMeridian = CentralMeridian;
            if (Geometry == null) return 0.0;
            GeoRegion region = Geometry;
            int[] partTopo = region.getPartTopo();
            double area1 = 0;
            for (int i = 0; i < region.getPartCount(); i++)
            {
                if (partTopo[i] == 1)
                {
                    area1 = calculateCurveArea(region.getPart(i), 70.0, CentralMeridian, dStripNum);
                    area += area1;
                }
                else
                {
                    area1 = calculateCurveArea(region.getPart(i), 70.0, CentralMeridian, dStripNum);
                    area -= area1;
                }
            }
        }
        catch (Exception e)
        {
            return 0.0;
        }
        return area;
    }
    private double radiansToSeconds(double rad)
    {
        rad *= L_AREACAL_RH0;
        // Locale.ROOT keeps '.' as the decimal separator, so parseDouble can read the text back
        // under any default locale. The round trip rounds to six decimals with DecimalFormat's
        // default HALF_EVEN mode.
        return Double.parseDouble(new DecimalFormat("####.000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(rad));
    }

    private double degreesToSeconds(double deg)
    {
        // Example: 0.5 degrees becomes 1800.000000 seconds.
        deg *= 3600;
        return Double.parseDouble(new DecimalFormat("####.000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(deg));
    }

    // Inverse Gauss-Krueger projection: plane x/y to latitude B and longitude L, both in arc seconds.
    private boolean gaussXyToBl(double x, double y, double CentralMeridian, Double[] B, Double[] L )
    {
        // x receives a point's Y and y its X; subtracting L_AREACAL_Y0 leaves the offset from the
        // central meridian.
        y -= L_AREACAL_Y0;

        double B0 = 0.0;
        // Scaling by K0 and applying the sine series in K1..K4 give the footpoint latitude B0 in
        // radians, around which both later series are expanded.
        x *= L_AREACAL_K0;
        B0 = x + Math.cos(x)*(L_AREACAL_K1*Math.sin(x)-L_AREACAL_K2*power(Math.sin(x),3)+
                L_AREACAL_K3*power(Math.sin(x),5)-
                L_AREACAL_K4*power(Math.sin(x),7));
        double N = 0.0, e2m = 0.0, vf = 0.0;
        e2m = L_AREACAL_E2 * power(Math.cos(B0), 2);
        vf = Math.sqrt(1 + e2m);
        // N is C divided by sqrt(1 + e2m), and l1 = y/N is the small ratio in which the series are
        // expanded.
        N = (L_AREACAL_C / vf);

        double B1 = 0.0, t = 0.0, l1 = 0.0;
        t = Math.tan(B0);
        l1 = y / N;
        // The latitude correction uses even powers of l1 up to the sixth and is computed in
        // radians, then converted to seconds.
        B1 = B0 - (power(vf, 2) * (t) * power(l1, 2)) / 2
                + (5 + 3 * power(t,2) + e2m
                - 9 * e2m * power(t,2)) * (power(vf, 2) * (t)) * (power(l1, 4) / 24)
                - (61 + 90 * power(t,2) + 45 * power(power(t,2),2)) * (power(vf, 2) * (t))
                * (power(l1, 6) / 720);
        B1 = radiansToSeconds(B1);
        double F1 = 0.0, L1 = 0.0;
        F1 = 1 / Math.cos(B0);
        // The longitude series uses odd powers of l1. The central meridian is added as
        // degreesToSeconds(CentralMeridian) / RH0, which undoes radiansToSeconds, so it joins the
        // sum in radians before the sum is turned into seconds.
        L1 = (F1) * l1
            - ((1 + 2 * power(t,2) + e2m)
                * (F1) * power(l1, 3)) / 6
            + (5 + 28 * power(t,2) + 24 * power(t,2) * power(t,2)
            + 6 * e2m + 8 * e2m * power(t,2))
            * (F1) * power(l1, 5) / 120
            + (degreesToSeconds(CentralMeridian) /L_AREACAL_RH0);
        L[0] = L1;
        L[0] = radiansToSeconds(L[0]);
        B[0] = B1;
        // Always returns true; the results travel back only through the one-element arrays B and
        // L.
        return true;
    }
    private double power(double  d,int  i)
    {
        double db = 0.0;
        db = Math.pow( d, i);
        return db;
    }
    /**
     * Returns the unsigned area of one ring, or 0 if anything throws. The CentralMeridian argument
     * is not used; the field is used instead.
     */
    private double calculateCurveArea(Point2Ds points, double GTTQMJMaxSegLength, double CentralMeridian, double dStripNum)
    {
        double BArea = 0;
        DecimalFormat djfmt = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        DecimalFormat djfmt1 = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double L = 0.0;
        double B = 0.0;
        double Lo = L_AREACAL_Y0;
        Double[] Barc1 = new Double[]{0.0};
        Double[] Larc1 = new Double[]{0.0};
        Double[] Barc2 = new Double[]{0.0};
        Double[] Larc2 = new Double[]{0.0};
        try
        {
            // a positive strip number puts it in front of the false easting
            if (dStripNum > 0.0)
            {
                Lo = dStripNum * power(10,6) + 500000.0;
            }
            // Example: strip 39 gives Lo = 39,500,000 and BAS_x = 39,000,000, so an X of
            // 39,512,345.6 becomes 512,345.6 before gaussXyToBl removes the remaining 500,000.
            // Without a strip, BAS_x is 0.
            double BAS_x = -(L_AREACAL_Y0 - Lo);

            int count = points.getCount();
            for (int i = 0; i <= count - 2; i++)
            {
                Point2D p = points.getItem(i);
                Point2D p1 = points.getItem(i + 1);
                L = p.getX();
                B = p.getY();
                double L2 = p1.getX();
                double B2 = p1.getY();
                L -= BAS_x;
                L2 -= BAS_x;
                double startPoint_L = L;
                double startPoint_B = B;
                double subPoint_L = L2 - L;
                double subPoint_B = B2 - B;
                Number nl = (Number)L;
                Number nb = (Number)B;
                // Segment end points are rounded to four decimals, while points inserted inside
                // the segment use six.
                double LONGOLD = Double.parseDouble(djfmt.format(nl));
                double LATIOLD = Double.parseDouble(djfmt.format(nb));
                nl = (Number)L2;
                nb = (Number)B2;
                double LONGEND = Double.parseDouble(djfmt.format(nl));
                double LATIEND = Double.parseDouble(djfmt.format(nb));
                int kKSS = 0;
                // split the segment into pieces no longer than GTTQMJMaxSegLength
                kKSS = (int)(Math.round(Math.ceil(Math.sqrt(Math.pow(Math.abs(subPoint_L), 2)
                        + Math.pow(Math.abs(subPoint_B), 2)) / GTTQMJMaxSegLength)));
                // Example: length 150 with a maximum of 70 gives kKSS = 3, with pieces ending at
                // 1/3, 2/3 and then the stored end point itself. A zero-length segment gives kKSS
                // = 0 and adds nothing.
                for (int kNum = 1; kNum <= kKSS; kNum++)
                {
                    double LONG;
                    double LATI;
                    if (kNum < kKSS)
                    {
                        double xx = startPoint_L + subPoint_L * (1.0 * kNum / kKSS);
                        double yy = startPoint_B + subPoint_B * (1.0 * kNum / kKSS);
                        LONG = Double.parseDouble(djfmt1.format(xx));
                        LATI = Double.parseDouble(djfmt1.format(yy));
                    }
                    else
                    {
                        LONG = LONGEND;
                        LATI = LATIEND;
                    }
                    // Both ends are reprojected for every piece. The longitude passed to stripArea
                    // is the mean of the two ends, converted from seconds to radians.
                    gaussXyToBl(LATIOLD, LONGOLD, this.CentralMeridian,Barc1, Larc1);
                    gaussXyToBl(LATI, LONG, this.CentralMeridian,Barc2, Larc2);
                    double tempBAliton = 0.0;
                    tempBAliton = stripArea(Barc1[0],Barc2[0],(Larc2[0]/L_AREACAL_RH0+Larc1[0]/L_AREACAL_RH0)/2);
                    BArea = BArea + tempBAliton;
                    // The end of this piece becomes the start of the next, so the pieces chain
                    // without gaps.
                    LONGOLD = LONG;
                    LATIOLD = LATI;
                }
            }
            // Taking the absolute value makes the winding direction irrelevant; the sign comes
            // only from the caller's topology flag.
            BArea = Math.abs(BArea);
        }
        catch(Exception e)
        {
            BArea = 0;
        }
        return BArea;
    }

    // Ellipsoidal area term between the latitudes B1 and B2 (arc seconds) for the longitude DLONG (radians).
    private double stripArea(double B1, double B2, double DLONG)
    {

        // The A0..A8 series coefficients are rebuilt from L_AREACAL_E1 on every call.
        double A0 = 1 + (1.0 / 2) * L_AREACAL_E1 + (3.0 / 8) * power(L_AREACAL_E1,2)
            + (5.0 / 16) * power(L_AREACAL_E1,3) + (35.0 / 128) * power(L_AREACAL_E1,4);
        double A2 = (1.0 / 6) * L_AREACAL_E1 + (3.0 / 16) * power(L_AREACAL_E1,2)
            + (3.0 / 16) * power(L_AREACAL_E1,3) + (35.0 / 192) * power(L_AREACAL_E1,4);
        double A4 = (3.0 / 80) * power(L_AREACAL_E1,2)
            + (1.0 / 16) * power(L_AREACAL_E1,3) + (5.0 / 64) * power(L_AREACAL_E1,4);
        double A6 = (1.0 / 112) * power(L_AREACAL_E1,3)
            + (5.0 / 256) * power(L_AREACAL_E1,4);
        double A8 = (5.0 / 2304) * power(L_AREACAL_E1,4);
        // Latitudes arrive in seconds and are divided by RH0 back to radians; DB is half their
        // difference and B0 their mean.
        double RB1 = B1 / L_AREACAL_RH0;
        double RB2 = B2 / L_AREACAL_RH0;
        double DB = (RB2 - RB1) / 2;
        double B0 = (RB2 + RB1) / 2;
        // area5 = 2·b²·DLONG with b = L_AREACAL_BRADIUS. The result alternates over the odd
        // multiples 1, 3, 5, 7 and 9 of DB and B0, so a piece with equal latitudes contributes
        // exactly 0.
        double area5 = (2 * L_AREACAL_BRADIUS * DLONG *L_AREACAL_BRADIUS );
        double deltaArea = 0;
        double deltaArea1 = 0;
        double deltaArea2 = 0;
        double deltaArea3 = 0;
        double deltaArea4 = 0;
        deltaArea = area5 * A0 * Math.sin(DB) * Math.cos(B0);
        deltaArea1 = area5 * A2 * Math.sin(3 * DB) * Math.cos(3 * B0);
        deltaArea2 = area5 * A4 * Math.sin(5 * DB) * Math.cos(5 * B0);
        deltaArea3 = area5 * A6 * Math.sin(7 * DB) * Math.cos(7 * B0);
        deltaArea4 = area5 * A8 * Math.sin(9 * DB) * Math.cos(9 * B0);
        return deltaArea  - deltaArea1  + deltaArea2   - deltaArea3 + deltaArea4;
    }

}
