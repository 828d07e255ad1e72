/*
 * A custom View that fills its whole area with one colour derived from its red, green, blue and
 * white fields, which the update setters change before asking for a redraw. onDraw passes the four
 * channel values through rgb_rg_chromaticity, which reduces each by integer division by 4 to 0–255
 * and returns the 8-bit triple painted with drawRGB. The class also carries colour-space
 * conversions that do not read or change the fields: HSL to and from RGB, with hue2rgb shared by
 * hsl2rgb, sRGB to and from XYZ, and XYZ to and from xyY, each logging its intermediate values.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorPreviewCreator extends View {
    /**
     * Raw channel values read by onDraw; the setters below replace them.
     */
    public int red;
    public int green;
    public int blue;
    public int white;
    public int brightness;

    public ArrayList<Integer> arrayList = new ArrayList<Integer>();


    /**
     * Stores the four channel values that onDraw turns into the preview colour.
     */
    public ColorPreviewCreator(Context context, int r, int g, int b, int w, int br) {
        super(context);
        red = r;
        green = g;
        blue = b;
        white = w;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("Quinn", "  ");
        Log.d("Quinn", "*******************");
        // The returned array always has three entries in 0–255, which drawRGB paints over the
        // whole canvas.
        int[] previewRgb = rgb_rg_chromaticity(red, green, blue, white);
        Log.d("Quinn", "*******************");

        canvas.drawRGB(previewRgb[0], previewRgb[1], previewRgb[2]);
    }

    /**
     * Each setter stores its value and calls invalidate, so onDraw runs again with the new value.
     */
    public void updateRed(int red) {
        this.red = red;
        invalidate();
    }

    public void updateGreen(int green) {
        this.green = green;
        invalidate();
    }

    public void updateBlue(int blue) {
        this.blue = blue;
        invalidate();
    }

    public void updateWhite(int white) {
        this.white = white;
        invalidate();
    }

    public void updateBrightness(int brightness) {
        this.brightness = brightness;
        invalidate();
    }

    // Maps the 10-bit RGBW channel values to an 8-bit preview colour
    private int[] rgb_rg_chromaticity(int red, int green, int blue, int w) {
        int total=red+green+blue;

        // With all colour channels at zero once reduced to 0–255 (each below 4), the preview is
        // black if white is also zero and full white otherwise.
        if (red/4+green/4+blue/4==0){
            if (w==0){
                return new int[]{0,0,0};

            }
            return new int[]{255, 255, 255};

        }

        // With each channel at most 1023, a total of 3069 is only reached when red, green and blue
        // are all 1023.
        if (total>=3069){
            return new int[]{255, 255, 255};

        }


        // Integer division happens before the cast, so 1023 becomes 255 and any value below 4
        // becomes 0.
        double R = (double) (red / 4);
        double G = (double) (green / 4);
        double B = (double) (blue / 4);

            Log.d("Quinn", "R: " + R + " G: " + G + " B: " + B);


            // ColorSum cannot be zero here, because the all-zero case already returned above.
            double ColorSum = R + G + B;
            Log.d("Quinn", "Color Sum: " + ColorSum);

            // r, g and b are each channel's share of the colour sum, so together they total 1. W
            // is white's share of all four channels, white reduced to 0–255 like them, e.g.
            // R=G=B=100 with w=400 gives W = 100/400 = 0.25.
            double r = R / ColorSum;
            double g = G / ColorSum;
            double b = B / ColorSum;
            double W = (double) (w/4)/(ColorSum+(double) (w/4));

            Log.d("Quinn", "r: " + r + " g: " + g + " b: " + b);



            double[] numbers = new double[3];
            numbers[0] = r;
            numbers[1] = g;
            numbers[2] = b;

            // Sorting a separate array leaves r, g and b unchanged, so they can be matched to max
            // and min by exact equality below.
            java.util.Arrays.sort(numbers); //find max and find min
            double max = numbers[2];
            double min = numbers[0];
            double delta = max - min;

            Log.d("Quinn", "Max: " + max + " Min: " + min + " Delta: " + delta);



            // The largest share becomes 1, middle shares are stretched by delta, and the white
            // share is added before clamping to 1; e.g. channels 800, 400, 400 with w=0 give
            // shares 0.5, 0.25, 0.25 and a result of (255, 63, 63). When all shares are equal each
            // one takes the max branch, so delta is never zero where it divides.
            if (r == max) {
                r = 1;
            } else {
                // The smallest share skips the stretch and keeps its share of the sum, such as
                // 0.25, instead of dropping to 0.
                if (r != min) {
                    r = ((r - min) / delta);
                }
                r = r + W;
            }
            if (r > 1) {
                r = 1;
            }
            if (g == max) {
                g = 1;
            } else {
                if (g != min) {
                    g = (g - min) / delta;
                }
                g = g + W;
            }
            if (g > 1) {
                g = 1;
            }
            if (b == max) {
                b = 1;
            } else {
                if (b != min) {
                    b = (b - min) / delta;
                }
                b = b + W;
            }
            if (b > 1) {
                b = 1;
            }

            Log.d("Quinn", "r: " + r + " g: " + g + " b: " + b);

            // The cast truncates, so 0.999 gives 254 rather than 255.
            int newRed = (int) (r * 255);
            int newGreen = (int) (g * 255);
            int newBlue = (int) (b * 255);
            Log.d("Quinn", "NEW RED: " + newRed + " NEW GREEN: " + newGreen + " NEW_BLUE: " + newBlue);

            return new int[]{newRed, newGreen, newBlue};
    }


    /**
     * Takes h, s and l on a 0–1 scale; zero saturation gives a grey of l*255. Otherwise m1 and m2
     * bound each channel, and the red and blue hues are offset by a third of a turn; e.g. h=0,
     * s=1, l=0.5 gives m2=1, m1=0 and the result (255, 0, 0). Components are truncated to int.
     */
    public int[] hsl2rgb(double h, double s, double l) {
        Log.d("Quinn", "Start -- HSL to RGB");
        Log.d("Quinn", "H: " + Double.toString(h) + " S: " + Double.toString(s) + " L: " + Double.toString(l));

        // s and l are used on their 0–1 scale, which the formulas below expect.
        double r;
        double g;
        double b;

        if (s == 0) {
            r = l * 255;
            g = r;
            b = g;
        } else {
            double m2;
            if (l < 0.5) {
                m2 = l * (1 + s);
            } else {
                m2 = l + s - (s * l);
            }
            double m1 = 2 * l - m2;

            r = hue2rgb(m1, m2, h + 1.0 / 3) * 255;
            g = hue2rgb(m1, m2, h) * 255;
            b = hue2rgb(m1, m2, h - 1.0 / 3) * 255;
        }

        int R = (int) r;
        int G = (int) g;
        int B = (int) b;

        Log.d("Quinn", "R: " + Integer.toString(R) + " G: " + Integer.toString(G) + " B: " + Integer.toString(B));

        return new int[]{R, G, B};
    }


    /**
     * Reduces each input by integer division by 4, then scales it to 0–1, and returns hue,
     * saturation and lightness, each in 0–1; e.g. (1020, 0, 0) gives r=1, l=0.5, s=1/(2-1)=1 and
     * h=bc-gc=0.5-0.5=0, which hsl2rgb maps back to (255, 0, 0).
     */
    public double[] rgb2hsl(int red, int green, int blue) { // Hue, Saturation, Lightness

        Log.d("Quinn", "Start -- RGB to HSL");

        double R = (double) (red / 4);
        double G = (double) (green / 4);
        double B = (double) (blue / 4);

        Log.d("Quinn", "R: " + Double.toString(R) + " G: " + Double.toString(G) + " B: " + Double.toString(B));

        double r = R / 255;
        double g = G / 255;
        double b = B / 255;

        double[] numbers = new double[3];
        numbers[0] = r;
        numbers[1] = g;
        numbers[2] = b;

        java.util.Arrays.sort(numbers);
        double Max = numbers[2];
        double Min = numbers[0];

        double delta = Max - Min; // Range of color values
        double l = (Max + Min) / 2.0; // lightness

        double h = 0.0;
        double s = 0.0; // saturation

        Log.d("Quinn", "MAX: " + Double.toString(Max) + " MIN: " + Double.toString(Min));

        if (delta == 0) { // no range of color value = no color saturation = monochrome
            h = 0;
            s = 0;
        } else {
            // Saturation divides the range by Max+Min below half lightness and by 2-Max-Min
            // otherwise.
            if (l < 0.5) {
                s = delta / (Max + Min);
            }
            else{
                s=delta/(2.0-Max-Min);
            }
            // For the channel equal to Max this term is exactly 0.5; for the others it grows as
            // they fall further below Max.
            double rc = ((delta / 2.0) + (Max - r) / 6.0) / delta;
            double gc = ((delta / 2.0) + (Max - g) / 6.0) / delta;
            double bc = ((delta / 2.0) + (Max - b) / 6.0) / delta;

            Log.d("Quinn", "Delta Red: " + Double.toString(rc) + " Delta Green: " + Double.toString(gc) + " Delta Blue: " + Double.toString(bc));

            // The channel equal to Max picks the hue sector starting at 0, 1/3 or 2/3, checked in
            // red, green, blue order so ties go to the earlier channel.
            if (r == Max) {
                h=bc-gc;
            }
            else{
                if (g==Max){
                    h=1.0/3+rc-bc;
                }
                else{
                    if (b==Max){
                        h=2.0/3+gc-rc;
                    }
                    else{
                        h=10; // This should never execute.
                    }
                }
            }

            // Wraps hue back into 0–1 after the sector offset and differences.
            if (h<0){
                h=h+1.0; // correct for the negative
            }
            if (h>1){
                h=h-1.0;
            }


            }
        Log.d("Quinn","H: "+Double.toString(h)+" S: "+Double.toString(s)+" L: "+Double.toString(l));

        return new double[] {h,s,l};

        }




    /**
     * Wraps h once into 0–1, then gives a value rising from m1 to m2 over the first sixth, m2
     * until one half, falling back to m1 by two thirds, and m1 after; a single wrap covers the
     * ±1/3 offsets hsl2rgb passes.
     */
    public double hue2rgb(double m1,double m2,double h){
        if (h<0){h+=1;}
        if (h>1){h-=1;}
        if (6*h<1){
            return(m1+(m2-m1)*6*h);
        }
        if (2*h<1){
            return(m2);
        }
        if (3*h<2){
            return(m1+(m2-m1)*(2.0/3-h)*6);
        }
        return(m1);
    }




    /**
     * Reduces inputs by integer division by 4, scales them to 0–1, linearises them with the sRGB
     * transfer curve, scales to 0–100 and applies the sRGB-to-XYZ matrix; e.g. (1023, 1023, 1023)
     * gives 1.0 per channel and X=95.05, Y=100, Z=108.9.
     */
    public double[] rgb2xyz(int r, int g, int b) {

        Log.d("Quinn", "Start -- RGB to XYZ");

        r = r / 4;
        g = g / 4;
        b = b / 4;

        Log.d("Quinn", "R: " + Double.toString(r) + " G: " + Double.toString(g) + " B: " + Double.toString(b));

        double R = (double) r / 255;
        double G = (double) g / 255;
        double B = (double) b / 255;

        Log.d("Quinn", "R: " + Double.toString(R) + " G: " + Double.toString(G) + " B: " + Double.toString(B));


        if (R > 0.04045) {
            R = Math.pow(((R + 0.055) / 1.055), 2.4);
        } else {
            R = R / 12.92;
        }

        if (G > 0.04045) {
            G = Math.pow(((G + 0.055) / 1.055), 2.4);
        } else {
            G = G / 12.92;
        }
        if (B > 0.04045) {
            B = Math.pow(((B + 0.055) / 1.055), 2.4);
        } else {
            B = B / 12.92;
        }

        R = R * 100;
        G = G * 100;
        B = B * 100;

        double x = R * 0.4124 + G * 0.3576 + B * 0.1805;
        double y = R * 0.2126 + G * 0.7152 + B * 0.0722;
        double z = R * 0.0193 + G * 0.1192 + B * 0.9505;

        Log.d("Quinn", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));

        Log.d("Quinn", "End -- RGB to XYZ");

        return new double[]{x, y, z};


    }


    /**
     * Expects XYZ on the 0–100 scale that rgb2xyz returns; applies the inverse matrix and sRGB
     * gamma, then scales by 255 with truncation and no clamping. A round trip therefore returns
     * the reduced value, e.g. 1023 comes back as about 255.
     */
    public int[] xyz2rgb(double x, double y, double z) {

        Log.d("Quinn", "Start -- XYZ to RBG");
        Log.d("Quinn", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));

        x = x / 100;
        y = y / 100;
        z = z / 100;

        double r = 3.2406 * x - 1.5372 * y - 0.4986 * z;
        double g = -0.9689 * x + 1.8758 * y + 0.0415 * z;
        double b = 0.0557 * x - 0.2040 * y + 1.0570 * z;

        if (r > 0.0031308) {
            r = 1.055 * Math.pow(r, (1 / 2.4)) - 0.055;
        } else {
            r = 12.92 * r;
        }
        if (g > 0.0031308) {
            g = 1.055 * Math.pow(g, (1 / 2.4)) - 0.055;
        } else {
            g = 12.92 * g;
        }
        if (b > 0.0031308) {
            b = 1.055 * Math.pow(b, (1 / 2.4)) - 0.055;
        } else {
            b = 12.92 * b;
        }

        int R = (int) (r * 255);
        int G = (int) (g * 255);
        int B = (int) (b * 255);

        Log.d("Quinn", "R: " + Integer.toString(R) + " G: " + Integer.toString(G) + " B: " + Integer.toString(B));

        Log.d("Quinn", "End -- XYZ to RBG");

        return new int[]{R, G, B};

    }

    /**
     * Normalises X and Y by X+Y+Z to get chromaticity and keeps Y as the third value; an all-zero
     * input divides zero by zero and yields NaN.
     */
    public double[] xyz2xyY(double x, double y, double z) {

        double Y = y;
        double chromaY = y / (x + y + z);
        double chromaX = x / (x + y + z);

        Log.d("Quinn", "Start -- XYZ to xyY");
        Log.d("Quinn", "X: " + Double.toString(x) + " Y: " + Double.toString(y) + " Z: " + Double.toString(z));
        Log.d("Quinn", "x: " + Double.toString(chromaX) + " y: " + Double.toString(chromaY) + " Y: " + Double.toString(y));

        Log.d("Quinn", "End -- XYZ to xyY");

        return new double[]{chromaX, chromaY, Y};
    }

    /**
     * Rebuilds X and Z from chromaticity and luminance by scaling with YY/y, so y of zero yields
     * infinite or NaN results.
     */
    public double[] xyY2xyz(double x, double y, double YY) {

        double z=(1.0-x-y)*YY/y;
        double X = x * YY / y;
        double Y = YY;

        Log.d("Quinn", "Start -- xyY to XYZ");
        Log.d("Quinn", "x: " + Double.toString(x) + " y: " + Double.toString(y) + " Y: " + Double.toString(Y));
        Log.d("Quinn", "X: " + Double.toString(X) + " Y: " + Double.toString(Y) + " Z: " + Double.toString(z));
        Log.d("Quinn", "End -- xyY to XYZ");

        return new double[]{X,Y,z};
    }

}
