/*
 * Plane geometry helpers for the drag effect of a red dot: point distance, midpoint, and four
 * contact points on two circles for drawing a connecting shape. getTangentPoint uses getGradient
 * for the acute angle of the centre line and the distance to derive an angle from the radius
 * difference. Then, for each of the four points, it picks a sign pattern by where circle a lies
 * relative to circle b.
 */
package com.calsalia.modulebase.widgets.reddot;

import android.graphics.PointF;

class MathUtils {
    /**
     * 获取点与点的距离
     */
    public static float getDistanceBetweenPoints(float aX, float aY, float bX,
                                                 float bY) {
        // Euclidean distance; for example, (0,0) and (3,4) give sqrt(9 + 16) = 5.
        return (float) Math.sqrt(Math.pow(aX - bX, 2) + Math.pow(aY - bY, 2));
    }

    /**
     * 获得两点之间的 中点
     */
    public static PointF getMiddlePoint(float aX, float aY, float bX, float bY) {
        // A fresh PointF is built on each call; for example, (0,0) and (4,2) give (2,1).
        PointF middle = new PointF();
        middle.set((aX + bX) / 2, (aY + bY) / 2);
        return middle;
    }

    /**
     * 获得a点和b点的以x轴为基准所成线的角度
     */
    private static double getGradient(float aX, float aY, float bX, float bY) {
        // Absolute differences keep the result in [0, π/2], so direction is lost and callers
        // restore it with their quadrant branches; a vertical line (equal x) gives atan(infinity)
        // = π/2.
        return Math.atan(Math.abs(bY - aY) / Math.abs(bX - aX));
    }

    /**
     * 获取旋转路径的 坐标点
     */
    public static PointF[] getTangentPoint(float aX, float aY, float aR,
                                           float bX, float bY, float bR) {
        // Points named B lie on circle a (centre aX,aY, radius aR) and points named A lie on
        // circle b (centre bX,bY, radius bR).
        PointF[] points = new PointF[4];
        PointF pointA1, pointA2, pointB1, pointB2;
        pointA1 = new PointF();
        pointA2 = new PointF();
        pointB1 = new PointF();
        pointB2 = new PointF();

        double angle = getGradient(aX, aY, bX, bY);
        // angle1 = acos((bR - aR) / d): equal radii give π/2, and the ratio must stay within [-1,
        // 1], meaning |bR - aR| ≤ d, or acos yields NaN.
        double angle1 = Math.acos((bR - aR)
                / getDistanceBetweenPoints(aX, aY, bX, bY));

        // 10 point
        if (aX >= bX && aY >= bY) {
            double angleA = Math.PI - angle1 - angle;
            pointA1.set((float) ((bX) - bR * Math.cos(angleA)),
                    (float) (bY + bR * Math.sin(angleA)));
        } else if (aX <= bX && aY <= bY) {
            double angleA = Math.PI - angle1 - angle;
            pointA1.set((float) ((bX) + bR * Math.cos(angleA)),
                    (float) (bY - bR * Math.sin(angleA)));
        } else if (aX < bX && aY > bY) {
            double angleA = angle1 - angle;
            pointA1.set((float) ((bX) - bR * Math.cos(angleA)),
                    (float) (bY - bR * Math.sin(angleA)));
        } else {
            double angleA = angle1 - angle;
            pointA1.set((float) ((bX) + bR * Math.cos(angleA)),
                    (float) (bY + bR * Math.sin(angleA)));
        }
        // 01 point
        double angle2 = Math.PI - (angle1);
        if (aX >= bX && aY >= bY) {
            double angleB = angle2 - angle;
            pointB1.set((float) ((aX) - aR * Math.cos(angleB)),
                    (float) (aY + aR * Math.sin(angleB)));
        } else if (aX <= bX && aY <= bY) {
            double angleB = angle2 - angle;
            pointB1.set((float) ((aX) + aR * Math.cos(angleB)),
                    (float) (aY - aR * Math.sin(angleB)));
        } else if (aX < bX && aY > bY) {
            double angleB = angle1 - angle;
            pointB1.set((float) ((aX) - aR * Math.cos(angleB)),
                    (float) (aY - aR * Math.sin(angleB)));
        } else {
            double angleB = angle1 - angle;
            pointB1.set((float) ((aX) + aR * Math.cos(angleB)),
                    (float) (aY + aR * Math.sin(angleB)));
        }

        // 11 point
        double angle3 = Math.PI / 2 - angle;
        if (aX >= bX && aY >= bY) {
            double angleA1 = Math.PI / 2 - angle1 + angle;
            pointA2.set((float) ((bX) + bR * Math.sin(angleA1)),
                    (float) (bY - bR * Math.cos(angleA1)));
        } else if (aX <= bX && aY <= bY) {
            double angleA1 = Math.PI / 2 - angle1 + angle;
            pointA2.set((float) ((bX) - bR * Math.sin(angleA1)),
                    (float) (bY + bR * Math.cos(angleA1)));
        } else if (aX < bX && aY > bY) {
            double angleA1 = angle1 - angle3;
            pointA2.set((float) ((bX) + bR * Math.sin(angleA1)),
                    (float) (bY + bR * Math.cos(angleA1)));
        } else {
            double angleA1 = angle1 - angle3;
            pointA2.set((float) ((bX) - bR * Math.sin(angleA1)),
                    (float) (bY - bR * Math.cos(angleA1)));
        }
        // 00 point
        if (aX >= bX && aY >= bY) {
            double angleB1 = Math.PI - angle2 - angle;
            pointB2.set((float) ((aX) + aR * Math.cos(angleB1)),
                    (float) (aY - aR * Math.sin(angleB1)));
        } else if (aX <= bX && aY <= bY) {
            double angleB1 = Math.PI - angle2 - angle;
            pointB2.set((float) ((aX) - aR * Math.cos(angleB1)),
                    (float) (aY + aR * Math.sin(angleB1)));
        } else if (aX < bX && aY > bY) {
            double angleB1 = angle2 - angle;
            pointB2.set((float) ((aX) + aR * Math.cos(angleB1)),
                    (float) (aY + aR * Math.sin(angleB1)));
        } else {
            double angleB1 = angle2 - angle;
            pointB2.set((float) ((aX) - aR * Math.cos(angleB1)),
                    (float) (aY - aR * Math.sin(angleB1)));
        }

        // The order alternates circle a, circle b, circle b, circle a, so consecutive entries
        // trace around the shape.
        points[0] = pointB1;
        points[1] = pointA1;
        points[2] = pointA2;
        points[3] = pointB2;

        return points;
    }

}
