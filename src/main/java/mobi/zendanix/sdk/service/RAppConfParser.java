/*
 * Parses an XML ad configuration from an input stream in the constructor, filling per-placement
 * switches, timings and RApp lists that the getters return. The inner SAX handler remembers the
 * most recent section element (recommendlist, banner, popup, exit, notification) in read, and each
 * content element closed after it is appended to that section's list. Leaf elements such as name,
 * url or point set fields on the current RApp as they close. Caught parse errors are printed and
 * swallowed, so fields keep whatever was set before the failure.
 */
package mobi.zendanix.sdk.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RAppConfParser {
	/**
	 * Each list stays null until its section element is seen, so a getter returns null for a
	 * section absent from the document.
	 */
	private List<RApp> appRecommendList = null;
	private List<RApp> bannerAppList = null;
	private List<RApp> notificationAppList = null;
	private List<RApp> popupAppList = null;
	private List<RApp> exitAppList = null;

	/**
	 * These defaults survive when the matching section element is absent; open flags use 1 for on,
	 * as the log messages show.
	 */
	private int bannerOpen = 1;
	private int popupOpen = 1;
	private int exitOpen = 1;

	private int notiificationOpen = 1;
	private int notiificationCycle = 20;
	private String notiificationTiming = "20:30";

	private int bannerPosition = 0;
	private int bannerTime = 5;
	private int bannerReappearTime = 10;

	private int popupTime = 10;

	private String version = "";

	/**
	 * The stream is read to its end and closed here, also after a caught exception.
	 */
	public RAppConfParser(InputStream inStream) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// keep external entities out of the configuration document
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();

			ConfParser appParser = new ConfParser();

			parser.parse(inStream, appParser);

			inStream.close();

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
	}

	public int getBannerOpen() {
		return bannerOpen;
	}

	public int getPopupOpen() {
		return popupOpen;
	}

	public int getExitOpen() {
		return exitOpen;
	}

	public int getNotiificationOpen() {
		return notiificationOpen;
	}

	public int getBannerPosition() {
		return bannerPosition;
	}

	public int getBannerTime() {
		return bannerTime;
	}

	public int getBannerReappearTime() {
		return bannerReappearTime;
	}

	public int getPopupTime() {
		return popupTime;
	}

	public int getNotiificationCycle() {
		return notiificationCycle;
	}

	public String getNotiificationTiming() {
		return notiificationTiming;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<RApp> getAppRecommendList() {
		return appRecommendList;
	}

	public List<RApp> getBannerAppList() {
		return bannerAppList;
	}

	public List<RApp> getNotificationAppList() {
		return notificationAppList;
	}

	public List<RApp> getPopupAppList() {
		return popupAppList;
	}

	public List<RApp> getExitAppList() {
		return exitAppList;
	}

	private class ConfParser extends DefaultHandler {

		private static final String TAG = "QITF";

		private String tag = null;
		private StringBuilder content = null;
		private RApp app = null;
		private final int readAppRecommend = 0;
		private final int readBannerApp = 1;
		private final int readNotificationApp = 2;
		private final int readPopupApp = 3;
		private final int readExitApp = 4;
		/**
		 * Starts at readAppRecommend, so content seen before any section tag is treated as a
		 * recommended app.
		 */
		private int read = readAppRecommend;

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if ("root".equals(localName)) {
				// Assigns the outer version field; getValue gives null when the root has no
				// version attribute.
				version = attributes.getValue("version");
				Logs.i(TAG, "当前应用配置文件版本：" + version);
			}
			if ("banner".equals(localName)) {
				String open = attributes.getValue("open");
				String timescale = attributes.getValue("timescale");
				String positon = attributes.getValue("positon");
				String reappearTime = attributes.getValue("reappearTime");
				
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric
				// attribute, which none of the constructor's catch blocks handle, so it escapes
				// the constructor.
				bannerOpen = Integer.parseInt(open);
				bannerTime = Integer.parseInt(timescale);
				bannerPosition = Integer.parseInt(positon);
				bannerReappearTime = Integer.parseInt(reappearTime);

				Logs.i(TAG, "通知栏开关状态："
						+ ("1".equals(open) ? "打开" : "关闭"));
				Logs.i(TAG, "切换时间：" + timescale + "秒");

				// A new list replaces any earlier one, so a second banner element discards the
				// apps collected under the first.
				bannerAppList = new ArrayList<RApp>();
				read = readBannerApp;
			}
			if ("popup".equals(localName)) {
				String open = attributes.getValue("open");
				String timescale = attributes.getValue("timescale");

				popupOpen = Integer.parseInt(open);
				popupTime = Integer.parseInt(timescale);

				Logs.i(TAG, "弹窗广告开关状态："
						+ ("1".equals(open) ? "打开" : "关闭"));
				Logs.i(TAG, "启动后 " + timescale + "秒显示");

				popupAppList = new ArrayList<RApp>();
				read = readPopupApp;
			}
			if ("exit".equals(localName)) {
				String open = attributes.getValue("open");

				exitOpen = Integer.parseInt(open);

				Logs.i(TAG, "退出时的弹窗开关状态："
						+ ("1".equals(open) ? "打开" : "关闭"));

				exitAppList = new ArrayList<RApp>();
				read = readExitApp;
			}
			if ("notification".equals(localName)) {
				String open = attributes.getValue("open");
				String cycle = attributes.getValue("cycle");

				notiificationOpen = Integer.parseInt(open);
				notiificationCycle = Integer.parseInt(cycle);
				// Kept as a raw string such as the default "20:30"; null when the attribute is
				// missing.
				notiificationTiming = attributes.getValue("timing");

				Logs.i(TAG, "通知栏广告开关状态："
						+ ("1".equals(open) ? "打开" : "关闭"));
				Logs.i(TAG, "启动后 " + cycle + "秒显示");

				notificationAppList = new ArrayList<RApp>();
				read = readNotificationApp;
			}
			if ("recommendlist".equals(localName)) {
				String open = attributes.getValue("open");
				Logs.i(TAG, "推荐应用列表开关状态："
						+ ("1".equals(open) ? "打开" : "关闭"));

				appRecommendList = new ArrayList<RApp>();
				read = readAppRecommend;
			}
			if ("content".equals(localName)) {
				// A new RApp starts at each content open tag; the leaf elements inside it fill
				// that object until the content close tag files it.
				app = new RApp();
			}
			// The buffer is reset at every start tag, so each leaf's text holds only the
			// characters between its own start and end tags.
			content = new StringBuilder();
			this.tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// tag is null between an end tag and the next start tag, so whitespace between
			// elements is not collected.
			if (tag != null) {
				String data = new String(ch, start, length);
				// SAX may split one text node across several characters calls, which is why text
				// is appended rather than assigned.
				content.append(data);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("name".equals(localName)) {
				app.setName(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("icon".equals(localName)) {
				app.setIcon(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("img".equals(localName)) {
				app.setImageUrl(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("desc".equals(localName)) {
				app.setDesc(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("rating".equals(localName)) {
				// Numeric leaves (rating, point, type, urltype) go through parseInt, so their text
				// must be a bare integer: "<point>50</point>" gives 50, while "<point> 50
				// </point>" throws.
				app.setRating(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("point".equals(localName)) {
				app.setPoint(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("pointTag".equals(localName)) {
				app.setPointTag(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("type".equals(localName)) {
				app.setType(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("url".equals(localName)) {
				app.setFileUrl(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("urltype".equals(localName)) {
				app.setUrlType(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}
			if ("content".equals(localName)) {
				// The last section start tag decides the list; after <popup>, every closed content
				// goes to popupAppList until another section tag appears.
				switch (read) {
				case readAppRecommend:
					appRecommendList.add(app);
					break;
				case readBannerApp:
					bannerAppList.add(app);
					break;
				case readNotificationApp:
					notificationAppList.add(app);
					break;
				case readPopupApp:
					popupAppList.add(app);
					break;
				case readExitApp:
					exitAppList.add(app);
					break;
				default:
					break;
				}
			}
			tag = null;
		}
	}
}
