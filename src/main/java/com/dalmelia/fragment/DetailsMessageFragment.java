/*
 * Builds a review list once the fragment loads: getData starts a background fetch, the reply comes
 * back to handlerMessage as a message, and each review is inflated as one row into ll_message. The
 * app comes from the hosting details activity, so setDetailsActivity must be called before init.
 */
package com.dalmelia.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.WriteMessageActivity;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.ResumeEntity;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * The reviews tab of an app's details page: the reviews the store keeps for the app (GET
 * Contants.RESUME_URL followed by the app's uuid, its sku), and a button that opens
 * WriteMessageActivity for the app; a review sent (result 2001) loads the list again.
 */
public class DetailsMessageFragment extends BaseFragment {

	/**
	 * Must be set before init runs, since init reads its item; left null, init throws a
	 * NullPointerException.
	 */
	private AppDetailsActivity detailsActivity;
	private GameDetailItem item;
	private TextView tv_write, tv_nomessage;
	private LinearLayout ll_message;

	public void setDetailsActivity(AppDetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_details_message);
		item = detailsActivity.item;
	}

	@Override
	protected void initView(View root) {
		tv_write = (TextView) root.findViewById(R.id.tv_write);
		tv_nomessage = (TextView) root.findViewById(R.id.tv_nomessage);
		ll_message = (LinearLayout) root.findViewById(R.id.ll_message);
	}

	@Override
	protected void setViewData() {
	}

	@Override
	protected void initEvent() {
		tv_write.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		getDataThread();
	}

	public void getDataThread() {
		String url = Contants.RESUME_URL + getParse().isNull(item.getSku());
		// The message codes given here are the same 32768 and 39321 that handlerMessage switches
		// on; changing one side alone leaves replies unhandled.
		new GetDataToJSONThread(getActivity(), url, handler, 32768, 39321, 39321, false).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_write:
			Intent intent = new Intent(getActivity(), WriteMessageActivity.class);
			intent.putExtra("uuid", item.getSku());
			// onActivityResult checks only resultCode, not this request code, so any child
			// finishing with 2001 triggers a reload.
			startActivityForResult(intent, 2001);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2001) {
			getDataThread();
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			List<ResumeEntity> list = JsonUtils.getInstance(ResumeEntity.class,
					((JSONObject) msg.obj).optJSONArray("data"));
			// Clearing first keeps a reload from stacking a second copy of every review under the
			// first.
			ll_message.removeAllViews();
			for (ResumeEntity resume : list) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.resume_item, ll_message, false);
				((TextView) view.findViewById(R.id.tv_nickname)).setText(getParse().isNull(resume.getNickname()));
				String stars = "";
				// Draws one star character per point, e.g. a remartstar of "3" parsed to 3 gives
				// three stars; a value of 0 or less gives none.
				for (int i = 0; i < getParse().parseInt(resume.getRemartstar()); i++) {
					stars += "\u2605";
				}
				((TextView) view.findViewById(R.id.tv_remartstar)).setText(stars);
				((TextView) view.findViewById(R.id.tv_remark_time)).setText(getParse().isNull(resume.getRemark_time()));
				((TextView) view.findViewById(R.id.tv_remark)).setText(getParse().isNull(resume.getRemark()));
				ll_message.addView(view);
			}
			// An empty data array leaves no rows and shows the no-message text instead.
			tv_nomessage.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			break;
		case 39321:
			ToastUtils.showToast(getActivity(), getString(R.string.down_net_error));
			break;
		default:
			break;
		}
	}
}
