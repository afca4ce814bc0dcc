/*
 * Presents a city picker whose first row is the device's located city and whose other rows form an
 * alphabetical list read from a local database. onCreate asks for phone-state and location
 * permissions, starts a one-shot location client once all of them are held, and builds the list.
 * CityLocationListener then either fills in and enables the header row or shows an error dialog. A
 * tap on the header or on a city stores the choice in currentCity, saves it through AppContext
 * when the saveLocate extra allows, and returns it under the "city" extra with result code 1. The
 * letter side bar jumps the list to the first city under the touched letter.
 */
package cn.melrenia.qjm.compotent.selectcity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.selectcity.view.CityComparator;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;
import cn.melrenia.qjm.compotent.selectcity.view.SideBar;
import cn.melrenia.qjm.db.CityDbHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    private ListView cityListView;
    private CityAdapter cityAdapter;
    private List<CityItem> cityList;
    private SideBar sideBar;
    private TextView dialogTextView;
    private TextView categoryView;
    private TextView cityNameView;
    /**
     * This is a fallback value. The header only hands it back when tapped after a successful
     * location has enabled the header, and by then the listener has already replaced it.
     */
    private String currentCity = "曲靖";
    private AppContext appContext;
    /**
     * This stays null unless location is started; onPause and the listener both allow for that.
     */
    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new CityLocationListener();

    /**
     * true 保存用户定位的城市
     * false 不保存用户定位的城市
     */
    private boolean saveLocate = true;
    /**
     * 拥有定位权限
     */
    private boolean hasLocationPermission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the xUtils injection two lines down, which binds the
        // @Event method back to the title back button and needs the views in place.
        setContentView(R.layout.select_city_main);
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        appContext = (AppContext) getApplication();
        Intent intent = getIntent();
        // Defaults to true, so the chosen city is saved unless the caller passes false.
        saveLocate = intent.getBooleanExtra("saveLocate", true);
        //定义需要用到的权限
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above these are runtime permissions, asked for through TedPermission;
            // below that they are granted at install, so the flag is set directly.
            TedPermission.Builder build = (TedPermission.Builder) TedPermission.with(this);
            build.setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    hasLocationPermission = true;
                    LogUtil.e("App已经成功获得授权");
                    // Granted after onCreate asked (the user answered Android's request): locate now.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                        locationClient = new LocationClient(getApplicationContext());
                        locationClient.registerLocationListener(locationListener);
                        configureLocationOption();
                        locationClient.start();
                    }
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // Denial only explains that auto-location is off; the header stays disabled,
                    // so the list still works for manual choice.
                    DialogUtil.createWarningDialog(MainActivity.this, "用户拒绝了" + getString(R.string.app_name) + "的权限申请", "由于没有获取到授权，自动定位功能不可用",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    hasLocationPermission = false;
                                }
                            }).show();
                }
            });
            // The denied and rationale messages are set on the builder, and the three permissions
            // are requested together; the grant callback above fires only when none is denied.
            build.setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n" + "如果您需要继续使用 \n\n" + "请务必点击 [设置] 然后点击 [权限] 在列表中打开 " + getString(R.string.app_name) + " 的权限请求.")
                    .setRationaleMessage(getString(R.string.app_name) + " 正在申请手机定位的权限\n\n"
                            + "pp需要此权限来自动定位您大体的位置\n\n"
                            + "请在后续弹出的对话框中点击[允许/授权]\n\n "
                            + "否则拒绝此权限您将无法使用此功能.")
                    .setRationaleConfirmText("确定").setDeniedCloseButtonText("拒绝").setGotoSettingButtonText("设置")
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .check();
        } else {
            hasLocationPermission = true;
        }
        //已经有定位权限了，直接开启app进行定位
        if (hasLocationPermission) {
            // PackageManager is checked for each of the three permissions, so locating starts on
            // this path only when all of them are already held.
            PackageManager pkgManager = getPackageManager();
            // 读取手机状态权限
            boolean sdCardWritePermission =
                    pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // 读取手机位置权限
            boolean phoneSensorPermission =
                    pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // 读取粗略位置
            boolean locationPermission =
                    pkgManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Despite their names, the three flags stand for phone state, fine location and coarse
            // location, in that order; all must be true.
            if (sdCardWritePermission && phoneSensorPermission && locationPermission) {
                locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
                locationClient.registerLocationListener(locationListener);    //注册监听函数
                configureLocationOption();
                locationClient.start();
            }
        }
        initCityViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The client is stopped only when the activity is really leaving; the catch covers the
        // case where no client was ever created because a permission was missing.
        if (isFinishing()) {
            try {
                locationClient.stop();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建列表头部的自动定位视图
     */
    private View createLocatingHeader() {
        // Inflated without a parent and added as the list header, so it sits at list position 0
        // and every city index is shifted by one.
        View locationHeaderView = getLayoutInflater().inflate(R.layout.item_select_city, null);
        categoryView = ((TextView) locationHeaderView.findViewById(R.id.tv_catagory));
        categoryView.setVisibility(View.GONE);
        cityNameView = (TextView) locationHeaderView.findViewById(R.id.tv_city_name);
        cityNameView.setText("正在定位您的位置...");
        // Disabled means not yet located: the item click handler reads isEnabled to decide whether
        // a tap on this row may return currentCity.
        cityNameView.setEnabled(false);
        cityNameView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_city_location), null, null, null);
        cityNameView.setBackgroundColor(Color.parseColor("#f5729e"));
        cityNameView.setCompoundDrawablePadding(24);
        return locationHeaderView;
    }


    /**
     * 配置定位参数
     */
    private void configureLocationOption() {
        // Must run after locationClient is assigned, since the option is set on that client; both
        // callers create the client first.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式：低功耗
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(0);//设置发起定位请求的间隔，0即仅定位一次
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(false);//设置是否使用gps
        option.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(false);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置stop时是否忽略杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        locationClient.setLocOption(option);
    }

    private void initCityViews() {
        // The side bar is found first because buildCityList, reached from loadCities below, writes
        // its index letters into it.
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogTextView = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogTextView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The adapter returns -1 when no city falls under the letter. Otherwise 1 is added
                // to step over the header, so a city at adapter index 5 is row 6 in the list.
                int position = cityAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    cityListView.setSelection(position + 1);
                }
            }
        });
        cityListView = (ListView) findViewById(R.id.country_lvcountry);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = null;
                LogUtil.e("tv_city_name.isEnabled:" + cityNameView.isEnabled());
                //detect click on auto-locating
                if (position == 0) {
                    // Row 0 is the header. While it is disabled, because location has not
                    // succeeded, a tap only shows a toast and nothing is returned.
                    if (!cityNameView.isEnabled()) {
                        ToastUtil.showToast(MainActivity.this, "还没有自动定位到您的位置，可以从列表中手动选择", 3000);
                        return;
                    } else {
                        city = currentCity;
                    }
                } else {
                    // Other rows subtract 1 for the header; for example, position 3 reads adapter
                    // item 2.
                    city = ((CityItem) cityAdapter.getItem(position - 1)).getName();
                }
                LogUtil.e("用户选择的城市：" + city);
                currentCity = city;
                cityNameView.setText(currentCity);
                //这里要做一下保存之类的操作......
                if (saveLocate) {
                    appContext.saveCity(currentCity);
                }
                //返回结果
                Intent data = new Intent();
                data.putExtra("city", currentCity);
                // The caller receives result code 1 with the city stored under "city" once the
                // activity finishes.
                setResult(1, data);
                finish();
            }
        });
        // Order matters: the list must be loaded before sorting, sorted before the adapter wraps
        // it, and the header added before setAdapter, which older platform versions require.
        loadCities();
        Collections.sort(cityList, new CityComparator());
        cityAdapter = new CityAdapter(this, cityList);
        cityListView.addHeaderView(createLocatingHeader());
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * 从数据库读取城市数据到list
     */
    private void loadCities() {
        SQLiteDatabase database = new CityDbHelper().openDatabase(getApplicationContext());
        LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
        // Rows come ordered by py and the LinkedHashMap keeps that order. Two rows with the same
        // py share one entry, which holds the later name at the earlier position.
        Cursor cursor = database.rawQuery("select cityname,py from city_bus order by py", null);
        while (cursor.moveToNext()) {
            dataMap.put(cursor.getString(cursor.getColumnIndex("py")), cursor.getString(cursor.getColumnIndex("cityname")));
        }
        cursor.close();
        database.close();
        // The cursor and database are closed before building, since everything needed is already
        // in the map.
        cityList = buildCityList(dataMap);
    }

    /**
     * 构建城市列表
     *
     * @param data LinkedHashMap<String拼音, String汉字>
     */
    private List<CityItem> buildCityList(LinkedHashMap<String, String> data) {
        List<CityItem> cities = new ArrayList<CityItem>();
        ArrayList<String> indexString = new ArrayList<String>();
        Iterator<String> pyList = data.keySet().iterator();
        String key;
        while (pyList.hasNext()) {
            CityItem city = new CityItem();
            city.setName(data.get(key = pyList.next()));
            // The first character of the pinyin key, uppercased, picks the group, so "beijing"
            // falls under B. A key that does not start with A to Z gets no sort letter and no
            // index letter, yet the city is still listed.
            String firstLetter = key.substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                // Keys starting with "zhongqing" are filed under C instead of Z, both as sort
                // letter and as index letter.
                if (key.startsWith("zhongqing")) {
                    city.setSortLetter("C");
                    firstLetter="C";
                } else {
                    city.setSortLetter(firstLetter.toUpperCase());
                }
                // Each letter enters the index only once; for example, keys beijing, baoding and
                // zhongqing give the index B, C after the sort below.
                if (!indexString.contains(firstLetter))
                    indexString.add(firstLetter);
            }
            cities.add(city);
        }
        Collections.sort(indexString);
        // The side bar shows only letters that actually have cities.
        sideBar.setIndexText(indexString);
        return cities;
    }

    /**
     * Bound to the title back button by the injection in onCreate; it closes the picker without
     * setting a result.
     */
    @Event(R.id.tv_title_back)
    private void back(View view) {
        this.finish();
    }

    class CityLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Server, network and criteria failures each show an error dialog and leave the header
            // disabled; only the network case also rewrites the header text.
            if (location.getLocType() == BDLocation.TypeServerError) {
                DialogUtil.createErrorDialog(MainActivity.this, "定位失败", "无法获取您当前的大体位置，请检查手机权限是否允许app进行定位或者从下方列表手动选择", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                cityNameView.setText("手机网络异常");
                cityNameView.setEnabled(false);
                DialogUtil.createErrorDialog(MainActivity.this, "定位失败", "网络不通导致定位失败，请检查网络是否通畅或者从下方列表手动选择", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                DialogUtil.createErrorDialog(MainActivity.this, "定位失败", "无法获取有效定位依据导致定位失败,请从下方列表手动选择", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            } else {
                try {
                    // Any other location type counts as success. The city name is formatted and
                    // shown, and the header is enabled last, so an exception before that step
                    // leaves it disabled.
                    currentCity = location.getCity();
                    currentCity = StringUtil.formatCityName(currentCity);
                    cityNameView.setText(currentCity);
                    cityNameView.setEnabled(true);
                } catch (Exception e) {
                    LogUtil.e("定位发生错误：" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Stopping here ends locating once a result has been handled in this branch;
                    // the three failure branches above do not stop the client and leave that to
                    // onPause.
                    if (locationClient != null) {
                        locationClient.stop();
                    }
                }
            }
        }
    }
}
