/**
 * Accumulates packed 0xRRGGBB pixels per channel, optionally weighted, then scales and repacks
 * them as opaque ARGB; adding 0x102030 twice, then times(0.5), gives 0xff102030.
 */
class MyColor {
    double red;
    double green;
    double blue;

    void add(int pix) {
	red += (pix & 0xff0000) >> 16;
	green += (pix & 0xff00) >> 8;
	blue += (pix & 0xff);
    }

    void add(int pix, double weight) {
	red += ((pix & 0xff0000) >> 16) * weight;
	green += ((pix & 0xff00) >> 8) * weight;
	blue += (pix & 0xff) * weight;
    }

    void times(double n) {
	red *= n;
	green *= n;
	blue *= n;
    }

    int toInt() {
	return 0xff000000 | ((int)red << 16) | ((int)green << 8) | (int)blue;
    }

    void reset() {
	blue = green = red = 0;
    }

}
