// Stand-in for MPAndroidChart's Description (chart library no registry here serves): the chart's description label, shown while enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
