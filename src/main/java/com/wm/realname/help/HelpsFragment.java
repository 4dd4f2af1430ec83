/*
 * Shows one help category as a list of questions, each of which expands in place to show its
 * answer. viewHelpList parses help.xml, takes the entry at the given index, and fills the list
 * with its question titles. A set of open positions drives both tap handling and row recycling.
 * When a newly opened answer lands near the bottom of the visible area, the list is scrolled up
 * through HelpsListView.scrollToUp.
 */
package com.wm.realname.help;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.data.HelpBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 帮助中心管理Fragment共用类
 *
 */
public class HelpsFragment extends Fragment
{
	private HelpsListView listView;
	private View view;
	/**
	 * getLocationOnScreen writes the answer's screen x and y into this array; only the y value is
	 * used, as mCurrY, and it is compared with mHeight, the visible frame height.
	 */
	private int[] mLocation = new int[2];
	private int mCurrY;
	private int mHeight;
	private List<HelpBean> questionList;
	private List<String> list;
	private ArrayAdapter<String> adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_help, null);
		return view;
	}
	
	/**
	 * id indexes the parsed help entries in the same 0 to 4 order the activity uses. The view
	 * parameter shadows the field and is the root that the list is looked up in, so it must
	 * contain lv_help_auth.
	 */
	public void viewHelpList( int id, View view )
	{
		XmlHelp xmlHelp = new XmlHelp();

		// help.xml is parsed again on every call; a null parse result or an id past the last entry
		// throws here.
		questionList = xmlHelp.getHelpBean(getActivity()).get( id ).getList();
		
		if (null != questionList)
		{
			// Titles are added in XML order, so a row position is also the index into questionList
			// used for the answer.
			list = new ArrayList<String>();
			for (int i = 0; i < questionList.size(); i++)
			{
				list.add(questionList.get(i).getTitle());
			}
		}

		// 展开的问题按位置记下，行被复用时按位置重新显示答案
		final Set<Integer> opened = new HashSet<Integer>();
		adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.activity_help_item1,
				R.id.tv_title, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so after the title is filled in, the answer text, its
				// visibility and the arrow flip are reset from the set for this position.
				View row = super.getView(position, convertView, parent);
				boolean open = opened.contains(position);
				TextView answer = (TextView) row.findViewById(R.id.tv_answer);
				answer.setText(open ? questionList.get(position).getContent() + "" : "");
				answer.setVisibility(open ? View.VISIBLE : View.GONE);
				row.findViewById(R.id.iv_help_arrow).setRotationX(open ? 180 : 0);
				return row;
			}
		};
		
		listView = (HelpsListView) view.findViewById(R.id.lv_help_auth);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					  @Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						TextView answer = (TextView) view.findViewById(R.id.tv_answer);
						ImageView imageView = (ImageView) view.findViewById(R.id.iv_help_arrow);
						// The answer's current visibility decides the action: GONE opens the
						// answer and VISIBLE closes it.
						int visibility = answer.getVisibility();
						if (visibility == View.GONE) {
							opened.add(position);
							answer.setText(questionList.get(position).getContent()+"");
							imageView.setRotationX(180);
							answer.setVisibility(View.VISIBLE);

							// 展开的答案靠近屏幕底部时，向上滚动列表
							Rect outRect = new Rect();  
							getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
							mHeight = outRect.height();
							answer.getLocationOnScreen(mLocation);
							mCurrY = mLocation[1];
							// This scrolls when the answer's top is at or below the visible
							// height, or less than 100 px above it. For example, a height of 1800
							// with y at 1750 leaves 50, so the list scrolls toward the next row.
							if ( (mCurrY-mHeight) >= 0 || (mHeight-mCurrY)<100 ) {  
								listView.scrollToUp(position+1);
							}
						}
						if (visibility == View.VISIBLE) {
							// Removing the position keeps recycled rows from reopening this
							// answer.
							opened.remove(position);
							answer.setText("");
							imageView.setRotationX(0);
							answer.setVisibility(View.GONE);
						}
					}
						});
	}
	

}
