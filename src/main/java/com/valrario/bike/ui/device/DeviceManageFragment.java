/*
 * Shows a paged list of a user's devices, cached per user id and refreshed from the server.
 * initData first fills the list from the local cache and then requests the first page. Each
 * successful response goes through handleResult, which appends rows and, for the logged-in user's
 * own list, records the default device in AppState. On another user's list the add footer is
 * removed and the adapter is read-only. On their own list, the owner can open details, scan to
 * bind a device and pick a new default through a confirm dialog. Certain results from the launched
 * screens reload the list from the first page.
 */
package com.valrario.bike.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.component.zxing.activity.CaptureActivity;
import com.valrario.bike.persistence.sharedpref.DeviceDetailDao;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.bike.device.DeviceListRequest;
import com.valrario.bike.transport.http.model.request.setting.AppSettingSaveReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.device.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * <p/>
 * 设备管理Fragment
 *
 */
public class DeviceManageFragment extends BasePageFragment implements DeviceListAdapter.OnSetDefaultListener {
    /**
     * Result code a launched screen returns to make this list clear and reload from offset 0.
     */
    public static final int RESULT_REFRESH_LIST = 101;
    private int mUserId;
    private List<View> mTabLineList = new ArrayList<View>();
    private AlertDialogView mSelectDv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uMengEvent("mine_deveice_info");
        mRootView = inflater.inflate(R.layout.device_manage_layout_fragment, null);
        // The footer view made here acts as the add-device entry; initView gives it its click
        // handler.
        mFooter = inflater.inflate(R.layout.add_bike_footer, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        // The adapter reports default-device taps back through setDefault.
        mAdapter = new DeviceListAdapter(mWeakActivity.get());
        ((DeviceListAdapter) mAdapter).setSetDefaultDevice(this);
        initPageView(mAdapter);
        mXlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the owner of the list can open a device's detail screen; taps on another
                // user's rows are ignored.
                if (AppState.getInstance().getUserId().equals(
                        String.valueOf(mUserId))) {
                    Intent deviceDetail = new Intent(mWeakActivity.get(),
                            DeviceDetailActivity.class);
                    // The click position counts list headers, so it is shifted back by their
                    // number. With one header, position 1 is mData index 0.
                    deviceDetail.putExtra("device", (DeviceInfo) mData.get(i - mXlistview.getHeaderViewsCount()));
                    startActivityFromFragmentForResult(deviceDetail,
                            300);
                }
            }
        });
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengEvent("set_bindAccount");
                // Opens the scanner to bind a new device. Its result comes back through
                // onActivityResult.
                Intent intent = new Intent(mWeakActivity.get(), CaptureActivity.class);
                intent.putExtra("type", 300);
                intent.putExtra("FromDeviceMPage", true);
                startActivityFromFragmentForResult(intent, 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on the adapter and footer created in initView and onCreateView.
        mUserId = getArguments().getInt("userId", -1);

        // 查看他人设备时不显示添加入口, 列表为只读
        if (!AppState.getInstance().getUserId().equals(String.valueOf(mUserId))) {
            mXlistview.removeFooterView(mFooter);
            ((DeviceListAdapter) mAdapter).setMine(false);
        }
        /** 从本地缓存中获取设备信息 */
        Data<PageData<DeviceInfo>> result = DeviceDetailDao.getInstance(getActivity()).get(String.valueOf(mUserId));
        // The cached page is shown at once; fetchDeviceLst replaces it when the server answers for
        // offset 0.
        handleResult(result);
        fetchDeviceLst();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code, so any launched screen returning
        // these codes triggers the reload.
        switch (resultCode) {
            case RESULT_REFRESH_LIST:
                mStart = 0;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                fetchDeviceLst();
                break;

            // Code 200 clears the rows at once but refetches only when the extras carry success
            // true. Otherwise the list stays empty until the next refresh.
            case 200:
                mStart = 0;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        boolean isSuccess = bundle.getBoolean("success");
                        if (isSuccess) {
                            fetchDeviceLst();
                        }
                    }
                }
                break;
        }
    }

    /**
     * A null result changes nothing. Rows are always appended, so callers clear mData first when a
     * reload should replace them.
     */
    private void handleResult(Data<PageData<DeviceInfo>> result) {
        if (result != null) {
            mData.addAll(result.getData().getList());


            // Default-device tracking in AppState happens only for the owner's own list.
            if (AppState.getInstance().getUserId().equals(
                    String.valueOf(mUserId))) {
                checkDefault(result.getData().getList());
                dealWithPageNoEmptyView(result.getData().getHasNext());
            } else {
                dealWithPage(result.getData().getHasNext());
            }
        }
    }

    private void fetchDeviceLst() {
        final DeviceListRequest request = new DeviceListRequest();
        // mStart is the row offset of the requested page: 0 for a fresh load, or the current row
        // count when loading more.
        request.setUserId(mUserId);
        request.setStart(mStart);
        mCommonService.excute(request,
                new TypeToken<Data<PageData<DeviceInfo>>>() {
                },
                new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object t) {
                        handleDeviceListSuccess((Data<PageData<DeviceInfo>>) t);
                    }

                    public void handleDeviceListSuccess(Data<PageData<DeviceInfo>> result) {
                        // A first page replaces the old rows; a later page is appended to them.
                        if (mStart == 0) {
                            mData.clear();
                        }
                        mAdapter.notifyDataSetChanged();
                        handleResult(result);
                        // deviceCount is the number of rows loaded so far, which can be below the
                        // user's total while more pages remain.
                        AppState.deviceCount = mData.size();
                        // The cache keeps only the page just received, keyed by user id, and
                        // initData shows that page next time.
                        DeviceDetailDao.getInstance(getActivity()).save(
                                String.valueOf(mUserId), result);
                        AppState.deviceListUpdated = true;
                    }

                    @Override
                    public void handleError(ErrorCode exception) {
                        // Stops the list's load state before the shared error handling runs.
                        mXlistview.stopLoad();
                        defaultHandleError(exception,request.getErrorRes());
                    }
                });
    }

    private void checkDefault(ArrayList<DeviceInfo> list) {
        if (list != null) {
            if (list.size() > 0) {
                // If several devices are flagged default, the last one's imei wins. A non-empty
                // list with none flagged leaves hasDefaultDevice unchanged, an empty list clears
                // it, and a null list changes nothing.
                for (DeviceInfo device : list) {
                    if (device.getIsDefault() == 1) {
                        AppState.currentImei = device.getImei();
                        if (!AppState.hasDefaultDevice) {
                            AppState.hasDefaultDevice = true;
                        }
                    }
                }
            } else {
                AppState.hasDefaultDevice = false;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the success handler drop the old rows before the new page is added.
        mStart = 0;
        fetchDeviceLst();
    }

    @Override
    public void onLoadMore() {
        // The next page starts after the rows already held, so 20 loaded rows request offset 20.
        mStart = mData.size();
        fetchDeviceLst();
    }

    @Override
    public void setDefault(final int position) {

        DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
        // The prompt names the device at this position in mData, and the same position is reused
        // when the server answers.
        builder.setMessage(String.format(mWeakActivity.get().getResources().getString(R.string.switch_tips),((DeviceInfo) mData.get(position)).getNickname()));
        builder.setCancelable(false);
        builder.setMessageGravity(0);
        builder.setButtonResIds(new int[]{R.string.cancel, R.string.sure});
        builder.setButtonTexts(new String[]{mWeakActivity.get().getResources().getString(R.string.cancel),mWeakActivity.get().getResources().getString(R.string.sure)});
        builder.setPositiveButton(R.string.sure, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                final AppSettingSaveReq req = new AppSettingSaveReq();
                // The server receives the chosen device's imei; local state changes only after it
                // confirms.
                req.setDefaultDevice(((DeviceInfo) mData.get(position)).getImei());
                mCommonService.excute(req, new TypeToken<SimpleData>() {
                        },
                        new UICallbackListener(mWeakFragment.get()) {
                            @Override
                            public void handleSuccess(Object t) {
                                handleDefaultSaveSuccess((SimpleData) t);
                            }

                            public void handleDefaultSaveSuccess(SimpleData result) {
                                // AppState, the saved imei and every row's isDefault flag are
                                // updated together, so exactly one row ends up marked default.
                                AppState.currentImei = ((DeviceInfo) mData.get(position)).getImei();
                                AppState.hasDefaultDevice = true;
                                saveImei();
                                int size = mData.size();
                                for (int i = 0; i < size; i++) {
                                    if (position == i) {
                                        ((DeviceInfo) mData.get(i)).setIsDefault(1);
                                    } else {
                                        ((DeviceInfo) mData.get(i)).setIsDefault(0);
                                    }

                                }
                                mAdapter.notifyDataSetChanged();
                                AppState.deviceListUpdated = true;
                            }

                            @Override
                            public void handleError(ErrorCode exception) {
                                defaultHandleError(exception, req.getErrorRes());
                            }
                        });
            }

        });
        // The dialog is kept in mSelectDv and is non-cancelable, so the user has to pick one of
        // its two buttons.
        mSelectDv = (AlertDialogView) builder.create();
        mSelectDv.show();


    }
}
