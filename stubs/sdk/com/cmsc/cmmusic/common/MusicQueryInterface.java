// Stand-in for the China Mobile music SDK's catalogue queries (com.cmsc.cmmusic.common.MusicQueryInterface):
// charts, the songs of a chart and songs by keyword, paged, answered from catalogue.xml on the class path.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class MusicQueryInterface {
	private static List<ChartInfo> charts;
	// chart code -> music ids of that chart
	private static Map<String, String[]> chartSongs;
	// music id -> song, in file order
	private static Map<String, MusicInfo> songs;

	public static ChartListRsp getChartInfo(Context context, int pageNo, int count) {
		load();
		ChartListRsp rsp = new ChartListRsp();
		rsp.setChartInfos(page(charts, pageNo, count));
		ok(rsp);
		return rsp;
	}

	public static MusicListRsp getMusicsByChartId(Context context, String chartCode, int pageNo, int count) {
		load();
		List<MusicInfo> found = new ArrayList<MusicInfo>();
		String[] ids = chartSongs.get(chartCode);
		if (ids != null) {
			for (String id : ids) {
				found.add(songs.get(id.trim()));
			}
		}
		return musics(found, pageNo, count);
	}

	/** key arrives URL-encoded; type "2" (the only one used) searches song names. */
	public static MusicListRsp getMusicsByKey(Context context, String key, String type, int pageNo, int count) {
		load();
		String word;
		try {
			word = URLDecoder.decode(key == null ? "" : key, "UTF-8");
		} catch (Exception e) {
			word = key;
		}
		List<MusicInfo> found = new ArrayList<MusicInfo>();
		for (MusicInfo m : songs.values()) {
			if (m.getSongName().contains(word)) {
				found.add(m);
			}
		}
		return musics(found, pageNo, count);
	}

	private static MusicListRsp musics(List<MusicInfo> found, int pageNo, int count) {
		MusicListRsp rsp = new MusicListRsp();
		rsp.setMusics(page(found, pageNo, count));
		rsp.setResCounter(String.valueOf(found.size()));
		ok(rsp);
		return rsp;
	}

	private static void ok(Result r) {
		r.setResCode("000000");
		r.setResMsg("成功");
	}

	/** pageNo is 1-based; a page past the end is empty. */
	private static <T> List<T> page(List<T> all, int pageNo, int count) {
		int from = Math.min(Math.max(pageNo - 1, 0) * count, all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + count, all.size())));
	}

	private static synchronized void load() {
		if (songs != null) {
			return;
		}
		List<ChartInfo> c = new ArrayList<ChartInfo>();
		Map<String, String[]> cs = new LinkedHashMap<String, String[]>();
		Map<String, MusicInfo> s = new LinkedHashMap<String, MusicInfo>();
		try {
			InputStream in = MusicQueryInterface.class.getResourceAsStream("catalogue.xml");
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
			NodeList chartNodes = root.getElementsByTagName("chart");
			for (int i = 0; i < chartNodes.getLength(); i++) {
				Element e = (Element) chartNodes.item(i);
				ChartInfo info = new ChartInfo();
				info.setChartCode(e.getAttribute("chartCode"));
				info.setChartName(e.getAttribute("chartName"));
				c.add(info);
				cs.put(info.getChartCode(), e.getTextContent().split(","));
			}
			NodeList musicNodes = root.getElementsByTagName("MusicInfo");
			for (int i = 0; i < musicNodes.getLength(); i++) {
				MusicInfo info = new MusicInfo();
				for (Node n = musicNodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						Field f = MusicInfo.class.getDeclaredField(n.getNodeName());
						f.setAccessible(true);
						f.set(info, n.getTextContent());
					}
				}
				s.put(info.getMusicId(), info);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cmmusic stand-in: cannot read catalogue.xml", e);
		}
		charts = c;
		chartSongs = cs;
		songs = s;
	}
}
