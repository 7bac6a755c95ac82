// Stand-in for MPAndroidChart's YAxis (chart library no registry here serves): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
