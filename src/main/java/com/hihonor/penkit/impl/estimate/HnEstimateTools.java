/*
 * Static numeric helpers for pen strokes held as Apache Commons Math matrices and plain arrays:
 * smoothing, finite differences, distance-based resampling, and row/column splicing.
 * smoothStrokeColumns chains movingAverage, ratioOfDiffs (built on diff) and appendColumns to grow
 * a stroke into nine columns. predictTail combines fitLine, scaleInPlace, addInPlace, insertRows,
 * polyEval and setSubMatrixData to extrapolate extra rows past a given row. scaleInPlace,
 * addInPlace, smoothRepeatedly and smoothLongSeries overwrite their array arguments, so callers
 * must not reuse those inputs expecting the old values.
 */
package com.hihonor.penkit.impl.estimate;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.FastMath;

public class HnEstimateTools {
    // Least-squares line fit over the last vlen samples ending at minVelXCnt, returns {intercept, slope}
    private static final double[] fitLine(double[] minVelX, double[] minVelY, int minVelXCnt, int vlen) { //fit a line
        double sumX = 0d;
        double sumY = 0d;
        double sumXY = 0d;
        double sumYY = 0d;
        for (int i = minVelXCnt - vlen; i < minVelXCnt; i++) {
            sumX += minVelX[i];
            sumY += minVelY[i];
            sumXY += minVelX[i] * minVelY[i];
            sumYY += minVelY[i] * minVelY[i];
        }
        double avgX = sumX / vlen;
        double avgY = sumY / vlen;
        double beta1 = (sumXY - vlen * avgX * avgY) / (sumYY - vlen * avgY * avgY + 1e-6f);
        double beta0 = avgX - avgY * beta1;
        double[] ry = new double[]{beta0, beta1};
        return ry;
    }

    // Appends the columns of B to A. If A has no columns, returns B.
    public static RealMatrix appendColumns(RealMatrix matA, RealMatrix matB) {
        RealMatrix res;
        // When A has no columns, B itself is returned, not a new matrix. Otherwise B must have A's
        // row count.
        if (matA.getColumnDimension() == 0) {
            res = matB;
        } else {
            res = new Array2DRowRealMatrix(matA.getRowDimension(), matA.getColumnDimension() + matB.getColumnDimension());
            for (int colIdx = 0; colIdx < res.getColumnDimension(); ++colIdx) {
                if (colIdx < matA.getColumnDimension()) {
                    res.setColumnMatrix(colIdx, matA.getColumnMatrix(colIdx));
                } else {
                    res.setColumnMatrix(colIdx, matB.getColumnMatrix(colIdx - matA.getColumnDimension()));
                }
            }
        }
        return res;
    }

    public static RealMatrix subtractScalar(RealMatrix mat, double minValX) {
        return mat.scalarAdd(-1d * minValX);
    }

    /**
     * Mutates A and returns the same array. Every row is assumed as long as row 0.
     */
    public static double[][] scaleInPlace(double scalar, double[][] A) {
        for (int i = 0; i < A.length; ++i) {
            for (int j = 0; j < A[0].length; ++j) {
                A[i][j] *= scalar;
            }
        }
        return A;
    }

    public static void setSubMatrix(RealMatrix res, int startRow, int startCol, RealMatrix dxSum) {
        res.setSubMatrix(dxSum.getData(), startRow, startCol);
    }
    
    /**
     * Each pass replaces interior points with the mean of three neighbours and keeps both ends.
     * The result is copied back into seq, so the next pass smooths the previous pass. Example:
     * {0,3,6,0} after one pass is {0,3,3,0}. With window 0, seq is untouched and the returned
     * array is all zeros.
     */
    public static float[] smoothRepeatedly(float[] seq, int window) {
        int lenSeq = seq.length;
        float[] g = new float[lenSeq];
        for (int kk = 0; kk < window; kk++) {
            for (int idx = 1; idx < lenSeq - 1; idx++) {
                g[idx] = (seq[idx - 1] + seq[idx] + seq[idx + 1]) / 3f;
            }
            g[0] = seq[0];
            g[lenSeq - 1] = seq[lenSeq - 1];

            for (int kk1 = 0; kk1 < lenSeq; kk1++) {
                seq[kk1] = g[kk1];
            }
        }
        return g;
    }
    
    /**
     * Returns forward differences, one shorter than the input; a single element gives an empty
     * array.
     */
    public static double[] diff(double[] vel) {
        double[] d = new double[vel.length - 1];
        for (int i = 0; i < vel.length - 1; i++) {
            d[i] = vel[i + 1] - vel[i];
        }
        return d;
    }

    public static void setSubMatrixData(RealMatrix res, int startRow, int startCol, double[][] dxSum) {
        res.setSubMatrix(dxSum, startRow, startCol);
    }

    /**
     * Central difference over timestamps for interior points; the two ends copy their neighbour.
     * Example: estDx {0,2,6}, times {0,1,2}: middle (6-0)/(2-0) = 3, so {3,3,3}. With two elements
     * both outputs stay 0.
     */
    public static float[] derivative(float[] estDx, float[] timestampData) {
        int sz = estDx.length;
        float[] estVx = new float[sz];
        for (int i = 1; i < sz - 1; i++) {
            estVx[i] = (estDx[i + 1] - estDx[i - 1]) / (timestampData[i + 1] - timestampData[i - 1]);
        }
        estVx[0] = estVx[1];
        estVx[sz - 1] = estVx[sz - 2];
        return estVx;
    }

    // Inserts a matrix into matA at rowIdx, returning the result
    public static RealMatrix insertRows(RealMatrix matA, int rowIdx, RealMatrix matB) {
        RealMatrix res = new Array2DRowRealMatrix(matA.getRowDimension() + matB.getRowDimension(),
                matA.getColumnDimension());
        for (int rowNum = 0; rowNum < res.getRowDimension(); ++rowNum) {
            if (rowNum < rowIdx) {
                res.setRowMatrix(rowNum, matA.getRowMatrix(rowNum));
            } else if (rowNum >= rowIdx && rowNum < rowIdx + matB.getRowDimension()) {
                res.setRowMatrix(rowNum, matB.getRowMatrix(rowNum - rowIdx));
            } else {
                res.setRowMatrix(rowNum, matA.getRowMatrix(rowNum - matB.getRowDimension()));
            }
        }
        return res;
    }

    /**
     * Same three-point smoothing as smoothRepeatedly, but each pass writes truncated long values
     * back into seq, so later passes smooth truncated data. The returned floats keep the fraction
     * of the last pass only. Example: {0,1,0} returns middle 0.333 while seq[1] becomes 0.
     */
    public static float[] smoothLongSeries(long[] seq, int window) {
        int lenSeq = seq.length;
        float[] g = new float[lenSeq];
        for (int kk = 0; kk < window; kk++) {
            for (int idx = 1; idx < lenSeq - 1; idx++) {
                g[idx] = (seq[idx - 1] + seq[idx] + seq[idx + 1]) / 3f;
            }
            g[0] = seq[0];
            g[lenSeq - 1] = seq[lenSeq - 1];

            for (int kk1 = 0; kk1 < lenSeq; kk1++) {
                seq[kk1] = (long) g[kk1];
            }
        }
        return g;
    }

    /**
     * Places points every numPoints of distance along the stroke, interpolating all columns. The
     * result always has maxPointsStroke rows. Rows past the last placed point stay zero, and the
     * leftover distance after it is dropped. "flag" is true when the row limit was reached before
     * the input ran out.
     */
    public static Map<String, Object> resampleStroke(RealMatrix currentStroke, int[] xyRange, double numPoints, int maxPointsStroke) {
        Map<String, Object> resStrokeRes = new HashMap<>();
        boolean overflow = false;

        boolean is3dModel = false;
        // One or no range entries switch the distance to the absolute change in column 2 instead
        // of the planar distance of columns 0 and 1.
        if (xyRange.length <= 1) {
            is3dModel = true;
        }

        // preparing resampling algorithm (uniform sampling along the stroke)
        RealMatrix resStroke;
        resStroke = new Array2DRowRealMatrix(maxPointsStroke, currentStroke.getColumnDimension());
        resStroke.setRow(0, currentStroke.getRow(0));
        int nxy = currentStroke.getRowDimension();
        int ncol = currentStroke.getColumnDimension();
        double[] prevP = currentStroke.getRow(0);
        int rIndex = 1;
        double cumDist = 0d;
        int idist = 1;
        // after a new point is placed, the same input point is measured again from it
        while (idist < nxy) {
            double[] currP = currentStroke.getRow(idist);
            double[] newP = new double[ncol];
            double dist;
            if (!is3dModel) {
                dist = FastMath.sqrt(FastMath.pow(currP[0] - prevP[0], 2) + FastMath.pow(currP[1] - prevP[1], 2));
            } else {
                dist = FastMath.abs(currP[2] - prevP[2]);
            }
            // The new point sits at fraction (numPoints - cumDist)/dist of the segment. Example:
            // points at x 0 and 10 with spacing 4 give rows 0, 4, 8; the last 2 units only add to
            // cumDist.
            if (cumDist + dist >= numPoints) {
                for (int xyIndex = 0; xyIndex < ncol; ++xyIndex) {
                    double ratioPoint = (numPoints - cumDist) / dist;
                    newP[xyIndex] = prevP[xyIndex] + ratioPoint * (currP[xyIndex] - prevP[xyIndex]);
                }
                resStroke.setRow(rIndex, newP);

                // prevP moves to the placed point but idist is unchanged, so the rest of the same
                // segment is measured again from there.
                prevP = newP.clone();

                rIndex++;
                if (rIndex >= maxPointsStroke) {
                    overflow = true;
                    break;
                }
                cumDist = 0d;
            } else {
                prevP = currP.clone();
                idist++;
                cumDist += dist;
            }
        }
        resStrokeRes.put("flag", overflow);
        resStrokeRes.put("resStroke", resStroke);
        return resStrokeRes;
    }

    /**
     * Centered mean whose half-width is capped by the distance to either end, so the window stays
     * symmetric and shrinks near the edges. Example: window 5 at i=1: half-width 2 is capped to 1,
     * averaging indices 0 to 2. The first and last entries are copied unchanged.
     */
    public static double[] movingAverage(double[] timestampData, int windowSize) {
        double[] avg = new double[timestampData.length];
        avg[0] = timestampData[0];
        avg[timestampData.length - 1] = timestampData[timestampData.length - 1];
        for (int i = 1; i < timestampData.length - 1; i++) {
            int halfWindow = (windowSize - 1) / 2;
            halfWindow = halfWindow > i ? i : halfWindow;
            halfWindow = halfWindow > (timestampData.length - 1 - i) ? (timestampData.length - 1 - i) : halfWindow;
            double localVal = timestampData[i];
            for (int k = 1; k <= halfWindow; k++) {
                localVal += timestampData[i - k] + timestampData[i + k];
            }
            localVal /= halfWindow * 2 + 1;
            avg[i] = localVal;
        }
        return avg;
    }

    /**
     * Divides each step of smoothDx by the matching step of meanStroke. Each interior point gets
     * the mean of its two adjacent step ratios, and the ends take the first and last ratio, so the
     * length matches the input. Example: {0,2,6} over {0,1,2}: ratios {2,4}, result {2,3,4}. A
     * zero step in meanStroke gives an infinite or NaN ratio.
     */
    public static double[] ratioOfDiffs(double[] smoothDx, double[] meanStroke) {
        double[] dx = diff(smoothDx);
        double[] dy = diff(meanStroke);
        double[] dxyRatio = new double[dx.length];
        for (int j = 0; j < dx.length; j++) {
            dxyRatio[j] = dx[j] / dy[j];
        }
        double[] dRatio = new double[smoothDx.length];
        dRatio[0] = dxyRatio[0];
        dRatio[dRatio.length - 1] = dxyRatio[dxyRatio.length - 1];
        for (int k = 1; k < dRatio.length - 1; k++) {
            dRatio[k] = (dxyRatio[k - 1] + dxyRatio[k]) / 2.0f;
        }
        return dRatio;
    }

    /**
     * Mutates A and returns the same array, with every row assumed as long as row 0.
     */
    public static double[][] addInPlace(double scalar, double[][] A) {
        for (int i = 0; i < A.length; ++i) {
            for (int j = 0; j < A[0].length; ++j) {
                A[i][j] += scalar;
            }
        }
        return A;
    }

    // Reverses the order of the rows of the matrix
    public static RealMatrix reverseRows(RealMatrix mat) {
        // A null matrix is logged and answered with null rather than an exception.
        if (mat == null) {
            Log.e("HnEstimateTools", "mat is null");
            return null;
        }
        RealMatrix result = new Array2DRowRealMatrix(mat.getRowDimension(), mat.getColumnDimension());
        for (int rowIndex = 0; rowIndex < mat.getRowDimension(); ++rowIndex) {
            double[] row = mat.getRow(mat.getRowDimension() - 1 - rowIndex);
            result.setRow(rowIndex, row);
        }
        return result;
    }

    // Evaluates the polynomial with coefficients py (lowest order first) at each entry
    public static double[][] polyEval(double[][] matA, double[] py) {
        double[][] matB = new double[matA.length][matA[0].length];
        for (int i = 0; i < matA.length; i++) {
            for (int j = 0; j < matA[i].length; j++) {
                for (int k = 0; k < py.length; k++) {
                    matB[i][j] += Math.pow(matA[i][j], k) * py[k];
                }
            }
        }
        return matB;
    }

    /**
     * Columns 0 and 1 are smoothed, and their slopes against column 2 are appended as columns 3
     * and 4. The same is repeated to append 5 and 6, then 7 and 8. These column numbers line up
     * with the appended columns only when the input has exactly three columns. Every average uses
     * a window of 5, and the input is copied first.
     */
    public static RealMatrix smoothStrokeColumns(RealMatrix stroke) {
        // Smoothing strokes and finding the direction features.
        RealMatrix smoothStroke = stroke.copy();
        smoothStroke.setColumn(0, movingAverage(smoothStroke.getColumn(0), 5));
        smoothStroke.setColumn(1, movingAverage(smoothStroke.getColumn(1), 5));
        double[] d1 = ratioOfDiffs(smoothStroke.getColumn(0), smoothStroke.getColumn(2));

        RealMatrix tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);
        d1 = ratioOfDiffs(smoothStroke.getColumn(1), smoothStroke.getColumn(2));
        tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);

        smoothStroke.setColumn(3, movingAverage(smoothStroke.getColumn(3), 5));
        smoothStroke.setColumn(4, movingAverage(smoothStroke.getColumn(4), 5));
        d1 = ratioOfDiffs(smoothStroke.getColumn(3), smoothStroke.getColumn(2));
        tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);
        d1 = ratioOfDiffs(smoothStroke.getColumn(4), smoothStroke.getColumn(2));
        tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);

        smoothStroke.setColumn(5, movingAverage(smoothStroke.getColumn(5), 5));
        smoothStroke.setColumn(6, movingAverage(smoothStroke.getColumn(6), 5));
        d1 = ratioOfDiffs(smoothStroke.getColumn(5), smoothStroke.getColumn(2));
        tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);
        d1 = ratioOfDiffs(smoothStroke.getColumn(6), smoothStroke.getColumn(2));
        tmat1 = new Array2DRowRealMatrix(d1.length, 1);
        tmat1.setColumn(0, d1);
        smoothStroke = appendColumns(smoothStroke, tmat1);

        smoothStroke.setColumn(7, movingAverage(smoothStroke.getColumn(7), 5));
        smoothStroke.setColumn(8, movingAverage(smoothStroke.getColumn(8), 5));
        return smoothStroke;
    }

    /**
     * Works on a copy, so matC is unchanged. Rows winTbr-6 to winTbr-2 (five rows, inclusive)
     * provide column 2 as the parameter and columns 3 and 4 as values, so winTbr must be at least
     * 6.
     */
    public static RealMatrix predictTail(RealMatrix matC, double kk, int overFeat, int winTbr) {
        RealMatrix C = matC.copy();
        // predict r_* far future ones
        RealMatrix test_traj_2 = C.getSubMatrix(winTbr - 6, winTbr - 2, 2, 2);
        double[] ts = test_traj_2.getColumn(0);
        double[] tx = C.getSubMatrix(winTbr - 6, winTbr - 2, 3, 3).getColumn(0);
        double[] ty = C.getSubMatrix(winTbr - 6, winTbr - 2, 4, 4).getColumn(0);

        //# fit line
        double[] py_x = fitLine(tx, ts, ts.length, ts.length);// Args order is x, y, xlen, ylen
        double[] py_y = fitLine(ty, ts, ts.length, ts.length);

        //#new prediction
        double[][] tempTbr = new double[overFeat][1];
        for (int i = 0; i < overFeat; i++) {
            tempTbr[i][0] = i + 1;
        }

        // New column 2 values continue from row winTbr-1 in steps of kk. Example: last value 10,
        // kk 0.5, overFeat 3 gives 10.5, 11, 11.5.
        double[][] newTbr = addInPlace(C.getEntry(winTbr - 1, 2), scaleInPlace(kk, tempTbr));

        // Only column 2 of the inserted rows is filled; the other columns start at zero and rows
        // from winTbr onward shift down by overFeat.
        RealMatrix tmat1 = new Array2DRowRealMatrix(newTbr.length, C.getColumnDimension());
        setSubMatrixData(tmat1, 0, 2, newTbr);
        C = insertRows(C, winTbr, tmat1);
        C = C.copy();

        // Evaluates the fitted lines at the new column 2 values to predict columns 3 and 4.
        double[][] r_tilde_trajectory_x_tbr = polyEval(C.getSubMatrix(winTbr, winTbr + overFeat - 1, 2, 2).getData(), py_x);
        double[][] r_tilde_trajectory_y_tbr = polyEval(C.getSubMatrix(winTbr, winTbr + overFeat - 1, 2, 2).getData(), py_y);

        setSubMatrixData(C, winTbr, 3, r_tilde_trajectory_x_tbr);
        setSubMatrixData(C, winTbr, 4, r_tilde_trajectory_y_tbr);
        // Columns 0 and 1 of each new row are the previous row plus kk times the predicted column
        // 3 or 4 value. The first new row builds on row winTbr-1, so each row depends on the one
        // written just before it.
        for (int i = 0; i < overFeat; i++) {
            C.setEntry(winTbr + i, 0, C.getEntry(winTbr + i - 1, 0) + kk * r_tilde_trajectory_x_tbr[i][0]);
            C.setEntry(winTbr + i, 1, C.getEntry(winTbr + i - 1, 1) + kk * r_tilde_trajectory_y_tbr[i][0]);
        }
        return C;
    }
}
