// Stand-in for the China Mobile music SDK's chart entry (com.cmsc.cmmusic.common.data.ChartInfo).
package com.cmsc.cmmusic.common.data;

public class ChartInfo {
	private String chartCode;
	private String chartName;

	public String getChartCode() {
		return chartCode;
	}

	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}
}
