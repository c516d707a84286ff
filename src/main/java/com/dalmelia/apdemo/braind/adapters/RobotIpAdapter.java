/*
 * Backs a list view of discovered robots. Callers add RobotBean entries, and getView reuses row
 * views through a holder stored in each view's tag; the holder redraws the name, IP, type icon,
 * checkbox and connect button. Selection is kept in each bean's isSelected flag, and both
 * setSelectItem and the checkbox listener clear every other row's flag when one row is selected.
 * Checking a row reports that robot to the checked listener, and an enabled connect button passes
 * its robot to the button listener. Each change to the list or to selection calls
 * notifyDataSetChanged so the rows redraw.
 */
package com.dalmelia.apdemo.braind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RobotIpAdapter extends BaseAdapter {

	private List<RobotBean> robotList;
	private LayoutInflater inflater;
	private Context mContext;
	private ScanResultFragment.OnItemCheckedListener onItemCheckedListner;
	private ScanResultFragment.OnItemButtOnClickListener onItemButtOnClickListener;
	/**
	 * Index last passed to setSelectItem. It starts at 0, clearList does not reset it, and
	 * checkbox taps do not change it.
	 */
	private int selectedPos = 0;

	public RobotIpAdapter(Context context) {
		robotList = new ArrayList<RobotBean>();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void clearList() {
		if (robotList != null)
			robotList.clear();
		notifyDataSetChanged();
	}

	public void addRobot(RobotBean robot) {
		if (robotList != null)
			robotList.add(robot);
		notifyDataSetChanged();
	}

	public List<RobotBean> getDataList() {
		return robotList;
	}

	public void setOnItemButtOnClickListener(ScanResultFragment.OnItemButtOnClickListener onItemButtOnClickListener) {
		this.onItemButtOnClickListener = onItemButtOnClickListener;
	}

	public void setOnItemCheckedListener(ScanResultFragment.OnItemCheckedListener onItemCheckedListener) {
		onItemCheckedListner = onItemCheckedListener;
	}


	@Override
	public int getCount() {
		return robotList == null?0:robotList.size();
	}

	@Override
	public Object getItem(int position) {
		return robotList == null?null:robotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	
	/**
	 * Linear search for an exact ip match. A null, empty or whitespace-only ip returns null
	 * without searching, as does an ip that is not in the list.
	 */
	public RobotBean getRobotByIp(String ip)
	{
		if( ip == null || "".equals(ip.trim()))
			return null;
		for(RobotBean bean:robotList)
		{
			if(ip.equals(bean.ip))
				return bean;
		}
		return null;
	}

	/**
	 * Toggles the flag at position and clears all the others, so calling this twice with the same
	 * position leaves nothing selected. For example, flags [false, true] with position 1 become
	 * [false, false]. An empty list is ignored, and an out-of-range position only clears every
	 * flag.
	 */
	public void setSelectItem(int position)
	{
		if (robotList != null && !robotList.isEmpty())
		{
			selectedPos = position;
			for (int i = 0; i < robotList.size(); i++)
			{
				if (i == position)
					robotList.get(i).isSelected = !robotList.get(i).isSelected;
				else
					robotList.get(i).isSelected = false;

			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the bean at selectedPos whether or not its flag is set. With an empty list, get
	 * throws IndexOutOfBoundsException.
	 */
	public RobotBean getSelectedItem()
	{
		return robotList == null?null:robotList.get(selectedPos);
	}

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated view.
	 */
	private class RobotHolder{
		public TextView nameText;
		public TextView ipText;
		public ImageView icon;
		public CheckBox mCheckBox;
		public View contentLayout;
		public Button connectButton;
		public TextView textInavailable;
		
		public void resetUi(final RobotBean robot, final int pos)
		{
			if(robot == null)
				return;
			this.nameText.setText(robot.name);
			this.ipText.setText(robot.ip);
			// Removing the listener first keeps setChecked from firing a listener left from an
			// earlier bind, which would change another bean's flag when the view is recycled.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(robot.isSelected);
			icon.setImageResource(getIconIdByType(robot.type));
			// Status 1 disables connecting, and in that case no new listeners are set, so the
			// checkbox has no listener and the disabled button keeps its previous one.
			if(robot.status == 1){
				connectButton.setEnabled(false);
			}else {
				// The connect button is enabled only on the selected row.
				if (robot.isSelected){
					connectButton.setEnabled(true);
				} else {
					connectButton.setEnabled(false);
				}
				connectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemButtOnClickListener != null) {
							onItemButtOnClickListener.onItemButtonOnClicked(robot);
						}
					}
				});

				// Checking a row clears every flag, marks this row and notifies the listener;
				// unchecking only clears this row. The redraw then updates the other checkboxes
				// and buttons. Example: rows 0 and 2 exist and row 0 is selected; checking row 2
				// leaves only row 2 selected, with its button enabled.
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {
							for(int i = 0 ;i < robotList.size() ; i ++){
								robotList.get(i).isSelected = false;
							}
							robotList.get(pos).isSelected = isChecked;
							if (null != onItemCheckedListner)
								onItemCheckedListner.onItemChecked(robot);
						}else {
							robotList.get(pos).isSelected = isChecked;
						}

						notifyDataSetChanged();

					}
				});
			}
		}

		/**
		 * Falls back to the c icon when no type check matches. The checks run in order c, m, s, h,
		 * and the first match wins.
		 */
		private int getIconIdByType(int type) {

			int iconId = Utils.getResourceIdByName("R.drawable.braind_list_icon_c");

			if (RobotClass.isCBranDRobot(type)) {
				// c brain d
				iconId = Utils.getResourceIdByName("R.drawable.braind_list_icon_c");
			} else if (RobotClass.isMBranDRobot(type)) {
				// m brain d
				iconId = Utils.getResourceIdByName("R.drawable.braind_list_icon_m");
			} else if (RobotClass.isSBranDRobot(type)) {
				// s brain d
				iconId = Utils.getResourceIdByName("R.drawable.braind_list_icon_s");
			} else if (RobotClass.isHBranDRobot(type)) {
				// h brain d
				iconId = Utils.getResourceIdByName("R.drawable.braind_list_icon_h");
			}
			return iconId;
		}
	}

	/**
	 * A holder is built and the row inflated only when no recycled view is passed in, so a
	 * recycled view must carry the RobotHolder tag set below. Layout and view ids are resolved by
	 * name at runtime through Utils.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RobotHolder holder;

		if(convertView != null){
			holder = (RobotHolder) convertView.getTag();
		}else{
			holder = new RobotHolder();
			convertView = inflater.inflate(Utils.getResourceIdByName("R.layout.robot_list_item"), null);
			holder.contentLayout = convertView.findViewById(Utils.getResourceIdByName("R.id.id_content_layout"));
			holder.connectButton = (Button) convertView.findViewById(Utils.getResourceIdByName("R.id.id_btn_connect"));
			holder.ipText = (TextView) convertView.findViewById(Utils.getResourceIdByName("R.id.id_robot_ip"));
			holder.nameText = (TextView) convertView.findViewById(Utils.getResourceIdByName("R.id.id_robot_name"));
			holder.icon = (ImageView) convertView.findViewById(Utils.getResourceIdByName("R.id.id_list_icon"));
			holder.textInavailable = (TextView) convertView.findViewById(Utils.getResourceIdByName("R.id.id_text_used"));
			holder.mCheckBox = (CheckBox) convertView.findViewById(Utils.getResourceIdByName("R.id.id_robot_checkbox"));

			convertView.setTag(holder);
		}
		
		// Binds both the robot and its index, so the listeners created in resetUi act on this row.
		holder.resetUi(robotList.get(position), position);

		return convertView;
		
	}
}
