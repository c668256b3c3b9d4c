/*
 * Loads a table of paired X and Y offsets from a serialized stream into two shared static arrays,
 * then moves points by bilinear interpolation over that table. The table is a grid 660 cells wide
 * with 0.1 spacing, starting at (72.0, 10.0). getInstance creates the single instance and fills
 * the arrays on its first call. s2c and c2s each refine a point over ten fixed-point passes,
 * working in opposite directions.
 */
package com.fenvirex.ui.mood;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class ModifyOffset {
    private static ModifyOffset modifyOffset;
    /**
     * Every instance and caller shares these arrays; 297000 slots are 660 columns times 450 rows.
     */
    static double[] X=new double[297000];
    static double[] Y=new double[297000];

    private ModifyOffset (InputStream stream)throws Exception{
        init(stream);
    }

    /**
     * Only the first call reads its stream; later calls return the existing instance and ignore
     * the stream they pass.
     */
    public static synchronized ModifyOffset getInstance(InputStream stream)throws Exception {
        if(modifyOffset==null){
            modifyOffset = new ModifyOffset(stream);
        }
        return modifyOffset;
    }

    public void init(InputStream stream)throws Exception{
        ObjectInputStream in = new ObjectInputStream(stream);
        try {
            int i=0;
            // values alternate X, Y, scaled by 100000
            while (in.available()>0) {
                // Even counts fill X and odd counts fill Y at the same index, so ints a, b, c give
                // X[0]=a/100000, Y[0]=b/100000, X[1]=c/100000; i - 1 >> 1 parses as (i - 1) >> 1.
                if((i & 1)==1) {
                    Y[i - 1 >> 1] = (double) in.readInt() / 100000.0;
                }else{
                    X[i    >> 1] = (double) in.readInt() / 100000.0;
                }
                i++;
            }
        } finally {
            if(in!=null)
                in.close();
        }
    }

    public PointDouble s2c(PointDouble pt){
        int cnt = 10;
        double x = pt.x, y = pt.y;

        // The loop always runs ten passes and has no convergence test; if any pass leaves the
        // grid, the untouched input object is returned and earlier passes are discarded.
        while(cnt-- > 0) {
            // outside the offset grid the original point is returned
            if(x<71.9989 || x>137.8998 || y<9.9997 || y>54.8996)
                return pt;

            // Example: x=100.05, y=30.02 gives ix=280, iy=200, dx≈0.5, dy≈0.2, so the corners
            // 132280, +1, +660 and +661 get weights 0.4, 0.4, 0.1 and 0.1.
            int ix = (int)(10.0*(x-72.0));
            int iy = (int)(10.0*(y-10.0));
            double dx = (x-72.0 - 0.1*ix)*10.0;
            double dy = (y-10.0 - 0.1*iy)*10.0;

            // x cancels inside the parentheses, so each pass sets x to the mean of the input
            // coordinate and the X value interpolated at the current estimate.
            x = (pt.x+x+(1.0-dx)*(1.0-dy)*X[(iy*660+ix)]+(1.0-dy)*dx*X[(iy*660+ix+1)]+dx*dy*X[(iy*660+ix+661)]+(1.0-dx)*dy*X[(iy*660+ix+660)]-x)/2.0;
            y = (pt.y+y+(1.0-dx)*(1.0-dy)*Y[(iy*660+ix)]+(1.0-dy)*dx*Y[(iy*660+ix+1)]+dx*dy*Y[(iy*660+ix+661)]+(1.0-dx)*dy*Y[(iy*660+ix+660)]-y)/2.0;
        }
        pt = new PointDouble(x,y);
        return pt;
    }

    public PointDouble c2s(PointDouble pt){
        int cnt = 10;
        double x = pt.x, y = pt.y;

        while(cnt-- > 0) {
            // outside the offset grid the original point is returned
            if(x<71.9989 || x>137.8998 || y<9.9997 || y>54.8996)
                return pt;

            int ix = (int)(10.0*(x-72.0));
            int iy = (int)(10.0*(y-10.0));
            double dx = (x-72.0 - 0.1*ix)*10.0;
            double dy = (y-10.0 - 0.1*iy)*10.0;

            // Each pass adds half of (input minus interpolated X) to x, so x stops moving only
            // where the interpolated X equals the input; this inverts the table instead of
            // applying it.
            x = (pt.x+x-(1.0-dx)*(1.0-dy)*X[(iy*660+ix)]-(1.0-dy)*dx*X[(iy*660+ix+1)]-dx*dy*X[(iy*660+ix+661)]-(1.0-dx)*dy*X[(iy*660+ix+660)]+x)/2.0;
            y = (pt.y+y-(1.0-dx)*(1.0-dy)*Y[(iy*660+ix)]-(1.0-dy)*dx*Y[(iy*660+ix+1)]-dx*dy*Y[(iy*660+ix+661)]-(1.0-dx)*dy*Y[(iy*660+ix+660)]+y)/2.0;
        }
        pt = new PointDouble(x,y);
        return pt;
    }
}
