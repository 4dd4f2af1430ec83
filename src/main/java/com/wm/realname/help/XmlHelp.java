/*
 * Parses the help.xml asset with a pull parser into a list of help entries, each holding a list of
 * question entries. A question's title comes from an attribute, and the text of the answer tag
 * that follows it becomes its content.
 */
package com.wm.realname.help;

import android.content.Context;
import android.util.Xml;

import com.wm.realname.data.HelpBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML数据解析
 *
 */
public class XmlHelp {
	
	public List<HelpBean> getHelpBean(Context ctx){
		
		List<HelpBean> helpBeans = null;
		HelpBean helpBean = null;
		List<HelpBean> helpList = null;
		HelpBean helpItem = null;

		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			InputStream is = getAssetsStream( ctx );
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {	
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					helpBeans = new ArrayList<HelpBean>();
					break;
					
				case XmlPullParser.START_TAG:
					
					if ("help".equals(xmlPullParser.getName())) {
						helpBean = new HelpBean();
						// Attributes are read by position: index 1 gives the title and index 0 the
						// subtitle, so the attribute order in help.xml matters.
						helpBean.setTitle(xmlPullParser.getAttributeValue(1));
						helpBean.setSubtitle(xmlPullParser.getAttributeValue(0));
						helpList = new ArrayList<HelpBean>();
						
					}else if ("question".equals(xmlPullParser.getName())) {
						helpItem = new HelpBean();
						helpItem.setTitle(xmlPullParser.getAttributeValue(0));
						// This requires an enclosing help tag, because helpList is only created
						// when one starts.
						helpList.add(helpItem);
						
					}else if ("answer".equals(xmlPullParser.getName())) {
						// nextText consumes the answer's text, and the answer goes to the most
						// recently read question.
						helpItem.setContent(xmlPullParser.nextText());
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					if ("help".equals(xmlPullParser.getName())) {
						// An entry gets its question list and joins the result only when its end
						// tag is reached.
						helpBean.setList(helpList);
						helpBeans.add(helpBean);
						helpBean = null;
					}
					break;
				}

				eventType = xmlPullParser.next();
			}
			return helpBeans;
		} catch (Exception e)
		{
			// On any exception, the entries completed so far are returned, or null if the document
			// start was never reached.
			e.printStackTrace();
		}

		return helpBeans;
	}

	/**      
	 * 获取Assets资源
	 * @param ctx 上下文
	 * @return    InputStream返回读取数据流    
	 */ 
	private InputStream getAssetsStream( Context ctx )
	{
		// Stays null if the asset cannot be opened.
		InputStream is = null;
		try
		{
			is = ctx.getAssets().open( "help.xml" );
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return is;
	}
}
