package com.valrario.bike.ui.device.dfu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrario.bike.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A dialog that scans for Bluetooth LE devices (for 10 seconds, again on "Scan") and lists each
 * one found by name and address; picking one hands it to the host activity, which implements
 * DeviceSelectedListener.
 */
public class ScannerFragment extends DialogFragment {
	private static final String PARAM_UUID = "param_uuid";
	private static final String DISCOVERABLE_REQUIRED = "discoverable_required";
	private static final long SCAN_DURATION = 10000;

	public interface DeviceSelectedListener {
		void onDeviceSelected(BluetoothDevice device, String name);

		void onDialogCanceled();
	}

	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<BluetoothDevice> mAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private final Handler mHandler = new Handler();
	private boolean mScanning;
	private UUID mUuid;

	/**
	 * @param filter only devices offering this service, or null for all
	 * @param discoverableRequired kept for the caller; every advertising device is listed
	 */
	public static ScannerFragment getInstance(Context context, UUID filter, boolean discoverableRequired) {
		ScannerFragment fragment = new ScannerFragment();
		Bundle args = new Bundle();
		if (filter != null) {
			args.putParcelable(PARAM_UUID, new ParcelUuid(filter));
		}
		args.putBoolean(DISCOVERABLE_REQUIRED, discoverableRequired);
		fragment.setArguments(args);
		return fragment;
	}

	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (BluetoothDevice known : mDevices) {
						if (known.getAddress().equals(device.getAddress())) {
							return;
						}
					}
					mDevices.add(device);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ParcelUuid uuid = getArguments().getParcelable(PARAM_UUID);
		mUuid = uuid == null ? null : uuid.getUuid();
		mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mAdapter = new ArrayAdapter<BluetoothDevice>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, mDevices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				BluetoothDevice device = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(device.getName() != null ? device.getName() : getString(R.string.not_available));
				((TextView) row.findViewById(android.R.id.text2)).setText(device.getAddress());
				return row;
			}
		};
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.scanner_title)
				.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						stopScan();
						dismiss();
						BluetoothDevice device = mDevices.get(which);
						((DeviceSelectedListener) getActivity()).onDeviceSelected(device, device.getName());
					}
				})
				.setPositiveButton(R.string.scanner_action_scan, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						stopScan();
						((DeviceSelectedListener) getActivity()).onDialogCanceled();
					}
				})
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// "Scan" scans again and leaves the dialog open
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startScan();
					}
				});
			}
		});
		startScan();
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		stopScan();
		((DeviceSelectedListener) getActivity()).onDialogCanceled();
	}

	@Override
	public void onDestroyView() {
		stopScan();
		super.onDestroyView();
	}

	private void startScan() {
		if (mScanning || mBluetoothAdapter == null) {
			return;
		}
		mDevices.clear();
		mAdapter.notifyDataSetChanged();
		mScanning = mUuid == null ? mBluetoothAdapter.startLeScan(mScanCallback)
				: mBluetoothAdapter.startLeScan(new UUID[] {mUuid}, mScanCallback);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_DURATION);
	}

	private void stopScan() {
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mScanCallback);
			mScanning = false;
		}
	}
}
