// Stands in for MPAndroidChart's Highlight: the marker's tap argument.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
