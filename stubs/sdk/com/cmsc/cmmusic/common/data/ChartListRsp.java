// Stand-in for the China Mobile music SDK's chart list reply (com.cmsc.cmmusic.common.data.ChartListRsp).
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class ChartListRsp extends Result {
	private List<ChartInfo> chartInfos;

	public List<ChartInfo> getChartInfos() {
		return chartInfos;
	}

	public void setChartInfos(List<ChartInfo> chartInfos) {
		this.chartInfos = chartInfos;
	}
}
