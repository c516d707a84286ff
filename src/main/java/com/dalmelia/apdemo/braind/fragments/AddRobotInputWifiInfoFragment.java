/*
 * Collects the SSID of the connected Wi-Fi network and a typed password, then runs an Esptouch
 * task in the background to send them to a device and learn the device's IP address. Each time the
 * fragment resumes, it reads the SSID from the host activity's Wi-Fi admin and enables Next only
 * when an SSID is present. Pressing Next either opens the Wi-Fi settings screen or starts the task
 * behind a progress dialog. When the task returns, the dialog is dismissed and either the host
 * switches to the scan-result fragment with the device IP, or a failure dialog offers retry or
 * exit. The host must implement OnFragmentInteractionListener, and navigation goes through its
 * ScanC0Activity reference.
 */
package com.dalmelia.apdemo.braind.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.braind.EsptouchTask;
import com.dalmelia.apdemo.braind.IEsptouchResult;
import com.dalmelia.apdemo.braind.IEsptouchTask;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.dialog.ShowMessagAllDialog;
import com.dalmelia.apdemo.dialog.ShowMessagDialog;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.DialogFragmentUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.ShowMovePointToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddRobotInputWifiInfoFragment extends Fragment implements View.OnClickListener{

	/**
	 * Built in onCreate from the host activity; only its connection check is used here, while SSID
	 * and BSSID come from the host's own admin instance.
	 */
	EspWifiAdminSimple espWifiAdmin;
	private ScanC0Activity mScanActivity;
	private OnFragmentInteractionListener mListener;
	private TextView mTextSsid;
	private EditText mEditWifiPass;
	private Button mBtnNext;
	private Button mBtnBack;
	private LayoutInflater mInflater;
	/**
	 * The map argument is ignored, so the fragment is created without arguments.
	 */
	public static AddRobotInputWifiInfoFragment newInstance(Map<String, Object>bundle) {
		LogMgr.d("#### fragment newInstance");
		AddRobotInputWifiInfoFragment fragment = new AddRobotInputWifiInfoFragment();
		return fragment;
	}

	public AddRobotInputWifiInfoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity c) {
		super.onAttach(c);
		LogMgr.d("#### fragment onAttach");
		// The resume and click code uses mScanActivity directly, so the host is expected to be a
		// ScanC0Activity.
		if (c instanceof ScanC0Activity) {
			mScanActivity = (ScanC0Activity) c;
		}
		
		if (c instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) c;
		} else {
			// Fails at attach time so a host that cannot receive interactions is caught at once.
			throw new RuntimeException(c.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogMgr.d("#### fragment onCreate");
		espWifiAdmin = new EspWifiAdminSimple(getActivity());	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogMgr.d("#### fragment onCreateView");
		mInflater = inflater;
		// Layouts and view ids are resolved by name at runtime through Utils rather than through R
		// constants.
		int id = Utils.getResourceIdByName("R.layout.fragment_add_robot_input_wifi_new");
		View view = inflater.inflate(id, container, false);
		mBtnBack = (Button) view.findViewById(Utils.getResourceIdByName("R.id.btn_back"));
		mBtnNext = (Button) view.findViewById(Utils.getResourceIdByName("R.id.id_btn_next"));;
		mTextSsid = (TextView) view.findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_name"));;
		mEditWifiPass = (EditText) view.findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_pas"));;
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so that coming back from the system Wi-Fi settings picks up the
		// new network; a null SSID means no connection and disables Next.
		String apSsid = mScanActivity.getEspWifiAdmin().getWifiConnectedSsid();
		if(apSsid!=null){
			mTextSsid.setText(apSsid);
			mBtnNext.setEnabled(true);
		}else{
			mTextSsid.setText("");
			mBtnNext.setEnabled(false);
		}
		
	}
	
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogMgr.d("#### fragment onDetach");
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		// Compares against ids resolved by name, the same way the views were found in
		// onCreateView.
		if(v.getId()==Utils.getResourceIdByName("R.id.btn_back")){
			mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT,null);
		}
		else if(v.getId()==Utils.getResourceIdByName("R.id.id_btn_next")){
			
			// Without a Wi-Fi connection, the settings dialog activity is started and this host
			// activity is closed, which ends the flow here.
			if(!espWifiAdmin.isConnectWifi()){
				DialogFragmentUtils.startActivity(DialogFragmentConstants.FRAGMENT_WIFI_SETING,mScanActivity);
				mScanActivity.finish();
			}else{
				String apSsid = mTextSsid.getText().toString();
				String apPassword = mEditWifiPass.getText().toString();
				String apBssid =mScanActivity.getEspWifiAdmin().getWifiConnectedBssid();
				// Empty strings replace nulls, so the task always receives four non-null
				// parameters.
				apSsid=apSsid==null?"":apSsid;
				apBssid=apBssid==null?"":apBssid;
				apPassword=apPassword==null?"":apPassword;
				startConnecting(apSsid,apBssid,apPassword);
				// Hides the soft keyboard opened by the password field once the task has started.
				InputMethodManager imm = (InputMethodManager) mScanActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	
	/**
	 * Progress dialog shown while the device is being configured; dismissConfigDialog sets it back
	 * to null.
	 */
	ShowMessagDialog showMessagDialog;
	private EsptouchAsyncTask espTask;
	private void startConnecting(String apSsid, String apBssid,
			String apPassword) {
		showConfigDialog();
		espTask = new EsptouchAsyncTask(mScanActivity);
		LogMgr.d(">>>> startConnecting apSsid = "+apSsid+"  apBssid = "+apBssid);
		// The fourth parameter is the number of device results to wait for, parsed in
		// doInBackground; with "1", the first device that responds is enough.
		espTask.execute(apSsid, apBssid, apPassword, "1" /*taskResultCountStr*/);
	}
	

	/**
	 * Reuses a dialog that is still held, otherwise creates one, then shows the connection icon
	 * and the configuring text.
	 */
	private void showConfigDialog() {
		if(showMessagDialog==null){
			showMessagDialog = new ShowMessagDialog(mScanActivity);
		}
		showMessagDialog.showDialog();
		showMessagDialog.setMessage(Utils.getResourceIdByName("R.drawable.braind_icon_connection"), Utils.getResourceIdByName("R.string.txt_c_config"), true);
		
	}


	private void dismissConfigDialog(){
		// Dismissal is skipped when the host is finishing, but the reference is always cleared so
		// the next showConfigDialog builds a new dialog.
		if(showMessagDialog!=null&&showMessagDialog.isShowing()&&!mScanActivity.isFinishing()){
			showMessagDialog.dismissDiolog();
		}
		showMessagDialog=null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the fragment is destroyed while the task is running.
		dismissConfigDialog();
	}
	
	private void switchFragment(int code,Map<String, Object>args){
		// Navigates only while the fragment is attached to a ScanC0Activity.
		if (getActivity() instanceof ScanC0Activity) {
			mScanActivity.switchFragment(code,args);
		}
	}
	
	/**
	 * Runs the Esptouch exchange off the UI thread and handles the result on it; keeps the
	 * activity passed at creation so onPostExecute can check whether it is finishing.
	 */
	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
		ScanC0Activity activity;
		public EsptouchAsyncTask(ScanC0Activity scanC0Activity){
			activity = scanC0Activity;
		}
		private IEsptouchTask mEsptouchTask;
        private final Object mLock = new Object();
		@Override
		protected void onPreExecute(){

		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount;
            synchronized (mLock) {
            	// Parameters arrive in the order startConnecting passes them: SSID, BSSID,
            	// password, result count.
            	String apSsid = params[0];
            	String apBssid = params[1];
            	String apPassword = params[2];            	
                String taskResultCountStr = params[3];
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, getActivity());
            }
            List<IEsptouchResult> resultList = null;
            // A RuntimeException from the task is printed and leaves the result null, which
            // onPostExecute reports with a "configure again" toast.
            try {
            	resultList = mEsptouchTask.executeForResults(taskResultCount);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
            return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			// The result is dropped when the activity is finishing, so no dialog, toast or
			// fragment switch is attempted on a closing screen.
			if(activity.isFinishing()){
				return;
			}
			if(result==null){
				dismissConfigDialog();
				ShowMovePointToast showMovePointToast = new ShowMovePointToast(activity);
				showMovePointToast.makeText(0, Utils.getResourceIdByName("R.string.txt_c_please_anew_config"), false);
				return;
			}
			// Only the first result decides between success and failure.
			IEsptouchResult firstResult =result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled()) {
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();
					String inetAddress = null;
					// only the first result is used
					for (IEsptouchResult resultInList : result) {
						sb.append("Esptouch success, bssid = "
								+ resultInList.getBssid()
								+ ",InetAddress = "
								+ resultInList.getInetAddress()
										.getHostAddress() + "\n");
						inetAddress = resultInList.getInetAddress().getHostAddress();
						break;
					}

					LogMgr.d("#### IEsptouchResult = "+sb.toString());
					// The first device's IP is handed to the scan-result fragment under
					// BUNDLE_KEY_ROBOT_IP.
					Map<String, Object>params = new HashMap<String, Object>();
					params.put(ActivityConfigs.BUNDLE_KEY_ROBOT_IP,inetAddress);
					// The progress dialog is closed before the success toast and the fragment
					// switch.
					dismissConfigDialog();
					showConfigScuccess();
					switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT,params);
				} else {
					dismissConfigDialog();
					showConfigFailed(activity);
				}
			}
		}
	}
	
	ShowMessagAllDialog showMessagAlleDialog;
	/**
	 * Does nothing if the activity is finishing; otherwise it closes any earlier failure dialog
	 * before building a new one.
	 */
	private void showConfigFailed(Activity activity) {
		if(activity.isFinishing()){
			return;
		}
		dismissMessageDialog();
		showMessagAlleDialog = new ShowMessagAllDialog(activity);
		showMessagAlleDialog.showDialog();
		showMessagAlleDialog.setShowText(getResources().getString(Utils.getResourceIdByName("R.string.txt_c_config_faile")), getResources().getString(Utils.getResourceIdByName("R.string.txt_to_reconfigure")), null);
		showMessagAlleDialog.setDiaLogOnClickListener(new ShowMessagAllDialog.DiaLogOnClickListener() {
			
			@Override
			public void okCkick() {
				dismissMessageDialog();
				//reConfig
				switchFragment(C0Constants.FRAGMENT_ACTION_ADD_ROBOT,null);
			}
			
			@Override
			public void cancelClick() {
				dismissMessageDialog();
				mScanActivity.finish();
			}
		});
	}

	private void showConfigScuccess(){
		ShowMovePointToast showMovePointToast = new ShowMovePointToast(mScanActivity);
		showMovePointToast.makeText(Utils.getResourceIdByName("R.drawable.braind_icon_success"), Utils.getResourceIdByName("R.string.txt_brain_d_config_success"), false);
	}
	/**
	 * The reference is cleared only when a dismissal actually takes place.
	 */
	private void dismissMessageDialog() {
		if(showMessagAlleDialog!=null&&showMessagAlleDialog.isShowing()&&!getActivity().isFinishing()){
			showMessagAlleDialog.dismissMessageDialog();
			showMessagAlleDialog = null;
		}
	}
}
